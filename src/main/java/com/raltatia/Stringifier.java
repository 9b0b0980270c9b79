package com.raltatia;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a sortable value into its display string; must never return null.
 */
public interface Stringifier {
    @NotNull
    String format(@NotNull SortableValue sortableValue);
}
