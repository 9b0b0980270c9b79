package com.velrimex.dorrato;

/**
 * An effect preset: its name and, for each of the 20 effect knobs, its level and enable flag.
 */
public final class EffectPreset  {
    String name;

    float [] levels = new float [20] ;
    boolean [] enabled = new boolean [20] ;
}
