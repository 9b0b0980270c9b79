/*
 * Keeps one Measurement row of slot counters in memory and mirrors it to a single database table
 * row through MeasurementDao. getInstance lazily builds the one shared store, whose constructor
 * looks up the DAO and either loads the first stored row or inserts a blank one. Every getter goes
 * through getRecord, which fills the volatile current field on demand and falls back to a new
 * Measurement when reading fails. Every setter changes one field on that cached object, then
 * deletes all rows and inserts the object again. Database errors inside the methods are caught and
 * dropped rather than passed to the caller.
 */
package com.obrazo.sdk.utils;

import com.obrazo.sdk.database.AppDatabase;
import com.obrazo.sdk.database.Measurement;
import com.obrazo.sdk.database.dao.MeasurementDao;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

/**
 * Singleton cache of the single persisted Measurement row; every setter replaces the stored row.
 */
public class MetricsStore {
    /**
     * Assigned once, under the class lock in getInstance. It is volatile so that a thread seeing a
     * non-null value in the unlocked check also sees a fully constructed store, as double-checked
     * locking requires.
     */
    private static volatile MetricsStore instance = null;
    /**
     * In-memory copy of the stored row: null until first loaded, and null again after clearRecord.
     * Setters change this object in place before saving it, so readers see the new value even when
     * saving fails.
     */
    private volatile Measurement current;
    /**
     * Set only in the constructor and stays null when the database or its DAO is unavailable then,
     * in which case the store works purely in memory for the rest of the process.
     */
    private MeasurementDao dao;


    private MetricsStore() {
        // Rejects a second construction once the singleton exists, so the cached row is shared by
        // a single instance.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        try {
            // With no database the constructor returns early and leaves dao and current null;
            // getRecord later falls back to a blank Measurement.
            if (AppDatabase.getDatabase() == null)
                return;

            dao = AppDatabase.getDatabase().measurementDao();
            if(dao == null)
                return;

            // Only the first returned row is used; any further rows stay in the table until a
            // setter or clearRecord runs deleteAll.
            List<Measurement> existingRecords = dao.getAll();

            // On an empty table a blank row is inserted, but current stays null, so the first
            // getRecord queries again and caches the row it finds.
            if (CollectionUtils.isEmpty(existingRecords)) {
                dao.insert(new Measurement());
            } else {
                current = existingRecords.get(0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The unlocked check skips synchronization once the store exists; the second check inside the
     * lock stops two threads that both saw null from each building a store.
     */
    public static MetricsStore getInstance() {
        if (instance == null) {
            synchronized (MetricsStore.class) {
                if (instance == null) {
                    instance = new MetricsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the row lazily and returns the shared cached object itself, so a caller that mutates
     * it changes what the getters return without saving anything.
     */
    public Measurement getRecord() {
        try {
            if (current == null) {

                List<Measurement> existingRecords = dao.getAll();
                // An empty table yields a new Measurement that is not saved; it reaches the
                // database only when a setter rewrites the row.
                current = CollectionUtils.isEmpty(existingRecords) ? new Measurement() : existingRecords.get(0);
            }

            return current;
        } catch (Exception e) {
            // Reached when dao is null, because getAll then throws, or when the query fails; the
            // blank object replaces any earlier cache and is returned, so this path never yields
            // null.
            current = new Measurement();
            return current;
        }
    }

    /**
     * Clears the cache before deleting so the next getRecord reloads. If deleteAll fails, the old
     * row stays in the table and is read back on that reload.
     */
    public void clearRecord() {
        try {
            current = null;
            if (dao != null)
                dao.deleteAll();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads from the cache; the database is queried only when current is null. The null fallback
     * returns a fresh Measurement's amberSlot without storing that object.
     */
    public long getAmberSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.amberSlot;
    }

    /**
     * A value written through setIvorySlot is returned here even if persisting it failed, because
     * the setter changes the cached object before touching the DAO.
     */
    public long getIvorySlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.ivorySlot;
    }

    public long getCrimsonSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.crimsonSlot;
    }

    public long getCyanSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.cyanSlot;
    }

    public long getBrownSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.brownSlot;
    }

    public long getBeigeSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.beigeSlot;
    }

    public long getPurpleSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.purpleSlot;
    }

    public long getOrangeSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.orangeSlot;
    }

    public long getMaroonSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.maroonSlot;
    }

    /**
     * Between clearRecord and the next write, this returns a new Measurement's pearlSlot, since
     * getRecord caches an unsaved blank object.
     */
    public long getPearlSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.pearlSlot;
    }

    public long getRubySlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.rubySlot;
    }

    public long getOliveSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.oliveSlot;
    }

    public long getPinkSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.pinkSlot;
    }

    public long getGreenSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.greenSlot;
    }

    public long getGoldSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.goldSlot;
    }

    /**
     * When the cache is empty, this call runs a database query on the calling thread through
     * getRecord.
     */
    public long getSilverSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.silverSlot;
    }

    public long getTealSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.tealSlot;
    }

    public long getVioletSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.violetSlot;
    }

    public long getWhiteSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.whiteSlot;
    }

    public long getBronzeSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.bronzeSlot;
    }

    public long getJadeSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.jadeSlot;
    }

    public long getLilacSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.lilacSlot;
    }

    public long getMagentaSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.magentaSlot;
    }

    public long getIndigoSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.indigoSlot;
    }

    public long getGraySlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.graySlot;
    }

    public long getNavySlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.navySlot;
    }

    /**
     * Every getter reads the same cached object, so consecutive reads of different slots come from
     * one row unless a setter or clearRecord runs in between.
     */
    public long getAzureSlot() {
        Measurement record = getRecord();

        if (record == null) {
            record = new Measurement();
        }

        return record.azureSlot;
    }


    /**
     * Read-modify-write on the whole row. For example, on an empty table getRecord caches a new
     * Measurement, amberSlot becomes 5, deleteAll removes nothing, insert stores one row, and
     * getAmberSlot then returns 5 from the cache.
     */
    public void setAmberSlot(long amberSlot) {
        try {
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.amberSlot = amberSlot;

            // Without a DAO the change lives only in the cached object and is not written to the
            // table.
            if (dao == null)
                return;

            // Removing all rows before inserting keeps the table at a single row, which matches
            // the constructor and getRecord, since both read only the first row.
            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setIvorySlot(long ivorySlot) {
        try {
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.ivorySlot = ivorySlot;

            if (dao == null)
                return;

            // If insert throws after deleteAll succeeded, the table is left empty while current
            // keeps the new value. The error is dropped, and the next construction of the store
            // would insert a blank row.
            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setCrimsonSlot(long crimsonSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.crimsonSlot = crimsonSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setCyanSlot(long cyanSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.cyanSlot = cyanSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * The value is stored as given, with no range check, so negative numbers and the extremes of
     * long are kept unchanged.
     */
    public void setBrownSlot(long brownSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.brownSlot = brownSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setBeigeSlot(long beigeSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.beigeSlot = beigeSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setPurpleSlot(long purpleSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.purpleSlot = purpleSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * The whole cached row is rewritten, not just orangeSlot, so any field changed on the shared
     * object since the last save is written here as well.
     */
    public void setOrangeSlot(long orangeSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.orangeSlot = orangeSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setMaroonSlot(long maroonSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.maroonSlot = maroonSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setPearlSlot(long pearlSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.pearlSlot = pearlSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setRubySlot(long rubySlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.rubySlot = rubySlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setOliveSlot(long oliveSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.oliveSlot = oliveSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setPinkSlot(long pinkSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.pinkSlot = pinkSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * Persistence runs on the calling thread, with two DAO calls per write: one delete and one
     * insert.
     */
    public void setGreenSlot(long greenSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.greenSlot = greenSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setGoldSlot(long goldSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.goldSlot = goldSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setSilverSlot(long silverSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.silverSlot = silverSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setTealSlot(long tealSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.tealSlot = tealSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * A failure inside getRecord does not stop the write: its catch supplies a blank Measurement,
     * so violetSlot is set on that object and every other slot in the saved row takes that
     * object's values.
     */
    public void setVioletSlot(long violetSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.violetSlot = violetSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setWhiteSlot(long whiteSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.whiteSlot = whiteSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setBronzeSlot(long bronzeSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.bronzeSlot = bronzeSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setJadeSlot(long jadeSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.jadeSlot = jadeSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setLilacSlot(long lilacSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.lilacSlot = lilacSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setMagentaSlot(long magentaSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.magentaSlot = magentaSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setIndigoSlot(long indigoSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.indigoSlot = indigoSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * Exceptions from getRecord, deleteAll or insert end silently, and the method returns normally
     * with no sign of whether the row was saved.
     */
    public void setGraySlot(long graySlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.graySlot = graySlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    public void setNavySlot(long navySlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.navySlot = navySlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * Follows the same cache-then-rewrite sequence, writing coralSlot together with every other
     * field of the cached row.
     */
    public void setCoralSlot(long coralSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.coralSlot = coralSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

    /**
     * Later setters overwrite the row saved by earlier ones, and since each reuses the same cached
     * object, all earlier slot values carry forward into the new row.
     */
    public void setAzureSlot(long azureSlot) {
        try{
            current = getRecord();

            if (current == null) {
                current = new Measurement();
            }

            current.azureSlot = azureSlot;

            if (dao == null)
                return;

            dao.deleteAll();
            dao.insert(current);
        } catch (Exception ignored) {
        }
    }

}
