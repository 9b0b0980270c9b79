package com.raltatia;

/**
 * A TextValue holding no text: a URL that could not be found.
 */
public class EmptyTextValue extends TextValue {
    public EmptyTextValue() {
        super("");
    }
}
