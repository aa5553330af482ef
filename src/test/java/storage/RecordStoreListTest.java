/*
 * Checks the rules RecordStoreList keeps for order, size limit and existence, using the in-memory
 * RMS of the emulator that Phone.start brings up. Each test uses its own store name, so one test's
 * records never shift another test's ranks.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.Phone;

public class RecordStoreListTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(); // RMS comes from the host
    }

    @Test
    public void bestFirstWithTiesAfterEquals() throws Exception {
        RecordStoreList list = new RecordStoreList("order", 15, true);
        list.insert("a", 30);
        list.insert("b", 50);
        list.insert("c", 30);
        list.insert("d", 40);
        // Equal scores keep the order they were inserted in, so a later 30 follows an earlier one.
        assertEquals("[1. b 50, 2. d 40, 3. a 30, 4. c 30]", list.getEntries().toString());
        assertEquals(1, list.positionFor(51));
        assertEquals(3, list.positionFor(35));
        // A new 30 would go after both existing 30s: position 5.
        assertEquals(5, list.positionFor(30));
        list.close();
    }

    @Test
    public void aFullListDropsTheLowest() throws Exception {
        RecordStoreList list = new RecordStoreList("limit", 3, true);
        list.insert("a", 10);
        list.insert("b", 20);
        list.insert("c", 30);
        list.insert("d", 25);
        assertEquals("[1. c 30, 2. d 25, 3. b 20]", list.getEntries().toString());
        // A score below the lowest of three kept entries gets position 4, one past the limit, and
        // inserting it leaves the list unchanged.
        assertEquals(4, list.positionFor(5));
        list.insert("e", 5);
        assertEquals("[1. c 30, 2. d 25, 3. b 20]", list.getEntries().toString());
        list.close();
    }

    @Test
    public void existsCreatesNothing() throws Exception {
        // exists only checks for the store, as the listRecordStores check that follows proves.
        assertFalse(RecordStoreList.exists("absent"));
        String[] stores = RecordStore.listRecordStores();
        assertFalse(stores != null && Arrays.asList(stores).contains("absent"));
        new RecordStoreList("present", 15, true).close();
        assertTrue(RecordStoreList.exists("present"));
    }
}
