/*
 * A ViewGroup subclass with a protected no-argument constructor and its own onLayout override.
 */
package com.velrimex.dorrato;

import android.view.ViewGroup;

public class ViewSocialMedia extends ViewGroup
{
    protected ViewSocialMedia()
    {
        super(null);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed) throw null;
    }
}
