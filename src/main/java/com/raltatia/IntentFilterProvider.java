/*
 * Contract for anything that supplies a non-null IntentFilter on request.
 */
package com.raltatia;

import android.content.IntentFilter;

import org.jetbrains.annotations.NotNull;

public interface IntentFilterProvider {
    @NotNull
    IntentFilter getIntentFilter();
}
