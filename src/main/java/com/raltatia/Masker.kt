package com.raltatia

/** Hides part of a value before it is shown or sent. */
interface Masker {
    fun maskMiddle(str: String?): String?
}
