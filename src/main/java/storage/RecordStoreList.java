/*
 * Keeps a capped list of label/priority pairs in a MIDP record store, one record per entry, with
 * the record ID serving as the 1-based list position. insert reads every entry into memory and
 * finds the slot with findPosition. It then overwrites that record and rewrites each later entry
 * one ID further on. writeRecord either replaces an existing ID or appends the next free one, and
 * it refuses positions past limit, so the tail of the list falls off. loadEntries decodes records
 * from 1 up to the next free ID, both for insertion and for display.
 */
package storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A class for running a simple ordered <name>
 * <priority> <name> .... list of things using a
 * RecordStore object. Just inserts in the right
 * position and puts the other guys just after.
 * Somehow this ends up getting a bit messy.
 */


public class RecordStoreList {

    /**
     * Opened in the constructor and used by every instance method until close.
     */
    private RecordStore store = null;
    private String name;
    private int limit; // max number of entries saved
    /**
     * Chooses the comparison in findPosition: true places a new entry after every leading entry of
     * equal or higher priority, false after every leading entry of equal or lower priority.
     */
    private boolean ascending;

    public RecordStoreList(String name, int limit,
            boolean ascending) throws RecordStoreException {

        this.name = name;
        this.ascending = ascending;
        this.limit = limit;

        try {
            // The second argument creates the store when it is missing; a failure reaches the
            // caller as RecordStoreException.
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException e) {
            throw e;
        }
    }

    public static boolean exists(String name) {
        RecordStore s = null;
        try {
            // Passing false makes a missing store throw instead of being created, so the exception
            // alone signals absence.
            s = RecordStore.openRecordStore(name, false);
            return true;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            // Closes the handle this check opened, so the probe does not leave the store counted
            // as open.
            if (s != null) {
                try {
                    s.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    public void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    private int findPosition(int level, Vector entries) {

        // Example: ascending, stored priorities 90, 70, 50, level 70: 90 and 70 each bump pos, and
        // 50 stops the scan, giving 3, so a tie goes after the existing equal entries.
        int pos = 1; // 1 based

        for (int j = 0; j < entries.size(); j++) {
            Entry e = (Entry) entries.elementAt(j);

            if (ascending) {
                if (e.priority < level) {
                    break;
                } else {
                    pos++;
                }
            } else {
                if (e.priority > level) {
                    break;
                } else {
                    pos++;
                }
            }
        }

        // Ranges from 1 to size + 1; size + 1 means after the last entry.
        return pos;
    }

    public int positionFor(int level) {

        // Reads the store afresh on each call, so the answer reflects the current records.
        Vector entries = loadEntries(false);
        return findPosition(level, entries);
    }

    public void insert(String name, int priority) {

        // The whole list is read before any record is overwritten, so the shift below copies old
        // values rather than ones this insert has just written.
        Vector entries = loadEntries(false);
        int pos = findPosition(priority, entries);
        // got position, now insert;

        if (pos <= limit) {

            // Reached only when pos is within limit; otherwise the new entry would fall outside
            // the kept range and the store is left unchanged.
            writeRecord(pos, name, priority);

            // move down the rest

            for (int i = pos - 1; i < entries.size(); i++) {
                Entry newEntry = (Entry) entries.elementAt(i);
                // Entry index i sat at record i+1 and moves to i+2. Example: with three records,
                // inserting at 2 sets old record 2 into 3, then old record 3 goes to 4, which
                // equals the next ID and is appended. Writes past limit are refused, dropping the
                // last entry.
                writeRecord(i + 2, newEntry.label, newEntry.priority);
            }
        }
    }

    private boolean writeRecord(int pos, String label, int priority) {
        byte[] buffer;
        int nextId;

        try {
            nextId = store.getNextRecordID();
        } catch (RecordStoreException e) {
            return false;
        }

        // Only existing IDs or the very next one are written, since a gap would leave an ID the
        // list cannot address.
        if (pos > nextId) {
            return false;
        }

        if (pos > limit) {
            return false;
        }

        ByteArrayOutputStream bofos = new ByteArrayOutputStream();
        DataOutputStream bodos = new DataOutputStream(bofos);

        try {

            bodos.writeInt(priority);
            // The record is a 4-byte int followed by a length-prefixed modified UTF-8 string, the
            // order loadEntries reads back.
            bodos.writeUTF(label);

        } catch (IOException e) {
            return false;
        }

        buffer = bofos.toByteArray();

        try {
            if (pos < nextId) {
                store.setRecord(pos, buffer, 0, buffer.length);
            } else {
                // Here pos equals nextId, so addRecord yields exactly that ID.
                store.addRecord(buffer, 0, buffer.length);
            }
        } catch (RecordStoreException e) {
            return false;
        }

        return true;
    }

    public Vector getEntries() {
        return loadEntries(true);
    }

    private Vector loadEntries(boolean stringOnly) {
        Vector entries = new Vector();

        try {
            // The bound is re-queried on each pass of the loop.
            for (int i = 1; i < store.getNextRecordID(); i++) {
                try {
                    byte[] recordBuffer = store.getRecord(i);
                    int priority;
                    String label;

                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            recordBuffer);
                    DataInputStream dis = new DataInputStream(bais);

                    try {
                        priority = dis.readInt();
                        label = dis.readUTF();

                        // The id is the record ID, which doubles as the 1-based position shown by
                        // toString.
                        Entry entry = new Entry(i, priority, label);

                        if (!stringOnly) {
                            // Just add the objects
                            entries.addElement(entry);
                        } else {
                            entries.addElement(entry.toString());
                        }
                    } catch (EOFException e) {
                        // A record too short to hold both fields ends the whole load, not just
                        // this record.
                        break;
                    }

                } catch (Exception ex) {
                    // Ignore exception - carry on trying to load all records
                }
            }
        } catch (RecordStoreException e) {
        } catch (Exception ex) {
        }

        return entries;
    }

    // Vector string elements have this format
    class Entry {
        int id;
        int priority;
        String label;

        Entry(int id, int priority, String label) {
            this.id = id;
            this.priority = priority;
            this.label = label;
        }

        public String toString() {
            // Example: id 2, label alpha, priority 70 gives "2. alpha 70".
            return (new StringBuffer()).append(id).append(". ").append(label)
                    .append(" ").append(priority).toString();
        }
    }
}
