package com.raltatia

/** Maps one item to another; items it cannot map may give null where O is nullable. */
interface ResultItemMapper<I, O> {
    fun map(input: I): O
}
