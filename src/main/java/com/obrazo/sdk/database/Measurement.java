/*
 * Holds one row of 28 long counters, each mapped to the column of the same name. values() and
 * setValues() convert between the fields and an array indexed like COLUMNS, and MeasurementDao
 * writes and reads the table that way. The field list, COLUMNS, values() and setValues() must stay
 * in the same order, or values land in the wrong columns.
 */
package com.obrazo.sdk.database;

/**
 * The one row MetricsStore keeps: a counter per colour slot. Each field is a column of the
 * measurement table of the same name (see AppDatabase).
 */
public class Measurement {
    /**
     * A new object starts at 0 in every field, matching the column default.
     */
    public long amberSlot;
    public long azureSlot;
    public long beigeSlot;
    public long bronzeSlot;
    public long brownSlot;
    public long coralSlot;
    public long crimsonSlot;
    public long cyanSlot;
    public long goldSlot;
    public long graySlot;
    public long greenSlot;
    public long indigoSlot;
    public long ivorySlot;
    public long jadeSlot;
    public long lilacSlot;
    public long magentaSlot;
    public long maroonSlot;
    public long navySlot;
    public long oliveSlot;
    public long orangeSlot;
    public long pearlSlot;
    public long pinkSlot;
    public long purpleSlot;
    public long rubySlot;
    public long silverSlot;
    public long tealSlot;
    public long violetSlot;
    public long whiteSlot;

    /**
     * Also used by AppDatabase.onCreate as the table name.
     */
    public static final String TABLE = "measurement";

    /** Column names, in the order of the fields above. */
    public static final String[] COLUMNS = {
            "amberSlot", "azureSlot", "beigeSlot", "bronzeSlot", "brownSlot", "coralSlot", "crimsonSlot",
            "cyanSlot", "goldSlot", "graySlot", "greenSlot", "indigoSlot", "ivorySlot", "jadeSlot",
            "lilacSlot", "magentaSlot", "maroonSlot", "navySlot", "oliveSlot", "orangeSlot", "pearlSlot",
            "pinkSlot", "purpleSlot", "rubySlot", "silverSlot", "tealSlot", "violetSlot", "whiteSlot",
    };

    public Measurement() {
    }

    /**
     * Returns a fresh array of 28 entries, where index i belongs to COLUMNS[i]; e.g. index 8 is
     * goldSlot.
     */
    public long[] values() {
        return new long[]{
                amberSlot, azureSlot, beigeSlot, bronzeSlot, brownSlot, coralSlot, crimsonSlot, cyanSlot,
                goldSlot, graySlot, greenSlot, indigoSlot, ivorySlot, jadeSlot, lilacSlot, magentaSlot, maroonSlot,
                navySlot, oliveSlot, orangeSlot, pearlSlot, pinkSlot, purpleSlot, rubySlot, silverSlot, tealSlot,
                violetSlot, whiteSlot,
        };
    }

    /**
     * Reads indexes 0 to 27 only and ignores any extra entries. A shorter array throws
     * ArrayIndexOutOfBoundsException part way through, leaving the earlier fields already set.
     */
    public void setValues(long[] v) {
        amberSlot = v[0];
        azureSlot = v[1];
        beigeSlot = v[2];
        bronzeSlot = v[3];
        brownSlot = v[4];
        coralSlot = v[5];
        crimsonSlot = v[6];
        cyanSlot = v[7];
        goldSlot = v[8];
        graySlot = v[9];
        greenSlot = v[10];
        indigoSlot = v[11];
        ivorySlot = v[12];
        jadeSlot = v[13];
        lilacSlot = v[14];
        magentaSlot = v[15];
        maroonSlot = v[16];
        navySlot = v[17];
        oliveSlot = v[18];
        orangeSlot = v[19];
        pearlSlot = v[20];
        pinkSlot = v[21];
        purpleSlot = v[22];
        rubySlot = v[23];
        silverSlot = v[24];
        tealSlot = v[25];
        violetSlot = v[26];
        whiteSlot = v[27];
    }
}
