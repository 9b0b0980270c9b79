/*
 * Orders SortableValue items by their value field through Kotlin compareValues, which puts null
 * before any non-null value; items of any other type throw ClassCastException.
 */
package com.raltatia;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ByValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((SortableValue) a).value, ((SortableValue) b).value);
    }
}
