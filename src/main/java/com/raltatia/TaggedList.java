/*
 * Pairs a name with a list of job results; the constructor stores the list reference as given.
 */
package com.raltatia;

import java.util.ArrayList;

public class TaggedList {
    public final String name;
    public final ArrayList<JobResult> items;

    public TaggedList(String name, ArrayList<JobResult> items) {
        this.name = name;
        this.items = items;
    }
}
