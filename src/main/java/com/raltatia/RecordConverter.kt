package com.raltatia

/** Turns one record shape into another. */
interface RecordConverter<I, O> {
    fun transform(input: I): O
}
