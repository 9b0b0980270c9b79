package com.raltatia

/** Calls an argument-free method by name; null when the object has none or it throws. */
class Reflector {
    fun invoke(target: Any?, methodName: String): Any? = try {
        target?.javaClass?.getMethod(methodName)?.invoke(target)
    } catch (e: Throwable) {
        null
    }
}
