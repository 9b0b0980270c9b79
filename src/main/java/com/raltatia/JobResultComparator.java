/*
 * Orders elements by casting each to JobResult and comparing their sort keys. compareValues ranks
 * a null key before any non-null key.
 */
package com.raltatia;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders items by their sort key
 */
public final class JobResultComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T first, T second) {
    return ComparisonsKt.compareValues(((JobResult) first).getSortKey(), ((JobResult) second).getSortKey());
  }
}
