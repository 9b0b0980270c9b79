/*
 * Masks a value by splitting it on the separator that the subclass supplies and joining the parts
 * with the subclass's replacement text, keeping all parts except the last two.
 */
package com.raltatia;

public abstract class AbstractMasker implements Masker {
    public abstract String getReplacement();

    public abstract String getSeparator();

    /**
     * Replaces the last two parts of the value with "x".
     */
    @Override
    public String maskMiddle(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        String[] split = str.split(getSeparator());
        StringBuilder b = new StringBuilder();
        // split treats the separator as a regex and drops trailing empty parts; length goes
        // negative when there are fewer than three parts, so those values become all "x", for
        // example "ab" gives "x".
        int length = split.length - 2;
        for (int i = 0; i < split.length; i++) {
            if (i < length) {
                b.append(split[i]);
            } else {
                b.append("x");
            }
            if (i < split.length - 1) {
                b.append(getReplacement());
            }
        }
        return b.toString();
    }
}
