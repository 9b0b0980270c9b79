package com.velrimex.dorrato;

import app.dorrato.support.TrackItem;

import java.util.ArrayList;

/**
 * A project's tracks, in order, as saved to and read from a .prj file.
 */
public final class ProjectData {
    ArrayList<TrackItem> items = new ArrayList<TrackItem>();
}
