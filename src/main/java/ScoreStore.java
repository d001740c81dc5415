import javax.microedition.rms.RecordStore;

/**
 * Keeps the local score table, the string that NameEntryForm builds and parseSettings reads, in
 * the phone's record store, so it survives a restart. The table is the store's only record.
 */
public class ScoreStore {

    static final String STORE_NAME = "Antics_N40";

    /**
     * Returns the saved table, or null when nothing has been saved yet, which leaves the game's
     * default table in place.
     */
    static String load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            String table = null;
            if (store.getNumRecords() > 0) {
                // The table is the store's only record, and the first record added to a record
                // store gets ID 1. The bytes use the default encoding, as save writes them.
                table = new String(store.getRecord(1));
            }
            store.closeRecordStore();
            return table;
        } catch (Exception e) {
            // Any failure reads as no saved table, so the default table stays.
            e.printStackTrace();
        }
        return null;
    }

    static void save(String table) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = table.getBytes();
            // Overwrite record 1 so the store never holds more than the one table.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
