/*
 * Named event with a time, an occurrence count and optional key-value attributes, serialised into
 * a JSON array string of flat objects. Each object holds NAME, TIME, every attribute as its own
 * top-level key, and OCCURRENCES when that count is positive. Equality and hash codes use only the
 * name and attributes, so two events at different times or with different counts compare equal.
 */
package com.raltatia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a helper model to represent our Events that could occur inside the time domain.
 * <p>
 * It contains helper methods for processing the data, such as JSON conversion, equals and hashcode.
 */
public class TimedEvent {

    public String name;

    @Nullable
    public Attribute[] attributes;

    public long time;


    public int occurrences;

    public TimedEvent(String name, @Nullable Attribute[] attributes, long time, int occurrences) {
        this.name = name;
        this.attributes = attributes;
        this.time = time;
        this.occurrences = occurrences;
    }


    /**
     * A null list and an empty list both give an empty JSON array string.
     */
    public static String toJsonArray(@Nullable List<TimedEvent> timedEvents) {

        JSONArray jsonArray = new JSONArray();
        if (timedEvents != null) {
            for (TimedEvent event : timedEvents) {
                jsonArray.put(event.toJsonObject());
            }
        }

        return jsonArray.toString();
    }

    private JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        // A JSONException from any put below, such as a non-finite double attribute value, stops
        // filling, and the partly filled object is still returned.
        try {
            jsonObj.put("NAME", name);

            jsonObj.put("TIME", time);

            boolean hasAttributes = attributes != null && attributes.length != 0;
            if (hasAttributes) {
                // Attributes are written in array order, so a later attribute with the same key
                // overwrites an earlier one, and an attribute keyed NAME or TIME replaces those
                // fields.
                for (Attribute attribute : attributes) {
                    jsonObj.put(attribute.key, attribute.value);
                }
            }

            //occurrences are only written when positive
            if (occurrences > 0) {
                // Written after the attributes, so a positive count overwrites any attribute keyed
                // OCCURRENCES.
                jsonObj.put("OCCURRENCES", occurrences);
            }
        } catch (JSONException e) {

        }
        return jsonObj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimedEvent)) return false;

        TimedEvent that = (TimedEvent) o;

        if (!name.equals(that.name)) return false;

        // Compares element by element using Attribute.equals; two null arrays count as equal, but
        // a null array and an empty array do not.
        return Arrays.equals(attributes, that.attributes);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Built from the same two fields as equals, so equal events always get equal hash codes.
        result = 31 * result + Arrays.hashCode(attributes);
        return result;
    }

    /**
     * Key-value pair compared by key and value, where two null values count as equal.
     */
    public static class Attribute {
        public final String key;
        public Object value;

        public Attribute(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Attribute)) return false;

            Attribute attribute = (Attribute) o;

            if (!key.equals(attribute.key)) return false;
            return value != null ? value.equals(attribute.value) : attribute.value == null;
        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            // Joins key and value with no separator; for example, key "a" with value 1 gives "a1".
            return key + value;
        }
    }
}
