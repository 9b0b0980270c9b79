package com.velrimex.dorrato;

import app.dorrato.support.TrackItem;

import java.util.ArrayList;

/**
 * Holds an ordered list of track items.
 */
public final class TrackQueue {
    ArrayList<TrackItem> items = new ArrayList<TrackItem>();
}
