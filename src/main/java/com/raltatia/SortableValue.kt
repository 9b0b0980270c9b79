package com.raltatia

/** A value that lists are sorted by (null first), as [ByValueComparator] does and [Stringifier] shows it. */
open class SortableValue(@JvmField val value: Comparable<*>?)
