/*
 * Saves and loads one string per named RMS record store, always as record 1. The first save adds
 * that record and later saves overwrite it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

// each score is the first record of a record store of its own name
public class RmsScoreStore {

    public static void saveScore(String value, String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            byte[] data = value.getBytes();
            // Record IDs start at 1, so in an empty store addRecord creates the ID that setRecord
            // and getRecord use afterwards.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // A failure is only printed; the caller gets no sign that the value was not saved.
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    // null where nothing was saved
    public static String loadScore(String name) {
        RecordStore store = null;
        try {
            // Opening without create makes a name never saved throw, and the catch turns that into
            // null; the finally still closes any store that did open.
            store = RecordStore.openRecordStore(name, false);
            return new String(store.getRecord(1));
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
