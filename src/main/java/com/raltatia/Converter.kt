package com.raltatia

/** Turns one value into another, e.g. a job result into the fields that are uploaded. */
interface Converter<I, O> {
    fun convert(input: I): O
}
