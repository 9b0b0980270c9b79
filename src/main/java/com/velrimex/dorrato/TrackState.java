package com.velrimex.dorrato;

/**
 * Holds per-track settings for 20 slots: levels and enable flags.
 */
public final class TrackState  {
    String name;

    float [] levels = new float [20] ;
    boolean [] enabled = new boolean [20] ;
}
