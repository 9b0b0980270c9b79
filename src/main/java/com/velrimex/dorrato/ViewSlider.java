/*
 * A SeekBar subclass holding a public zero default constant and a static offset field.
 */
package com.velrimex.dorrato;

import android.widget.SeekBar;

public class ViewSlider extends SeekBar
{
    public static final int DEFAULT_VALUE = 0;
    static int offset;

    protected ViewSlider()
    {
        super(null);
    }

    @Override
    public final void layout(int l, int t, int r, int b)
    {

    }
}
