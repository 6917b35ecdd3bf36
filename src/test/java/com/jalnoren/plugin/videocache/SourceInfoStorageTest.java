/*
 * Checks the video cache's SourceInfo store made by SourceInfoStorageFactory: put, get, update in
 * place, release and reopen, and refusal of null arguments. The store is backed by SQLite, and
 * each test instance gets its own store on the Robolectric application.
 */
package com.jalnoren.plugin.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnoren.plugin.videocache.storage.SourceInfoStorage;
import com.jalnoren.plugin.videocache.storage.SourceInfoStorageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourceInfoStorageTest {

    /**
     * A new store for each test instance, on the application context.
     */
    private final SourceInfoStorage storage =
            SourceInfoStorageFactory.newSourceInfoStorage(RuntimeEnvironment.getApplication());

    @Test
    public void putGetUpdateAndReopen() {
        assertNull(storage.getSourceInfo("k1"));
        storage.putSourceInfo("k1", new SourceInfo("k1", "http://v/a.mp4", 100, "video/mp4"));
        SourceInfo info = storage.getSourceInfo("k1");
        assertEquals("http://v/a.mp4", info.url);
        assertEquals(100, info.length);
        assertEquals("video/mp4", info.mime);

        // a second put updates the one row
        storage.putSourceInfo("k1", new SourceInfo("k1", "http://v/b.mp4", 200, null));
        // The store is also a SQLiteOpenHelper, so the SourceInfo table's row count can be read
        // directly. One row after two puts with key "k1" shows the second put replaced the first.
        long rows = DatabaseUtils.queryNumEntries(((SQLiteOpenHelper) storage).getReadableDatabase(), "SourceInfo");
        assertEquals(1, rows);
        // A null mime is stored as null, not as an empty string.
        assertNull(storage.getSourceInfo("k1").mime);

        // after release the store reopens, and a new store reads the same data
        storage.release();
        // A get after release still works, so release does not end the store for good.
        assertEquals(200, storage.getSourceInfo("k1").length);
        storage.release();
        // A second store made by the factory reads the row written by the first.
        SourceInfoStorage again = SourceInfoStorageFactory.newSourceInfoStorage(RuntimeEnvironment.getApplication());
        assertEquals("http://v/b.mp4", again.getSourceInfo("k1").url);
        again.release();
    }

    @Test
    public void nullArgumentsAreRefused() {
        // Null keys, null infos and a null context are each rejected with NullPointerException.
        assertThrows(NullPointerException.class, () -> storage.getSourceInfo(null));
        assertThrows(NullPointerException.class, () -> storage.putSourceInfo("k", null));
        assertThrows(NullPointerException.class, () -> storage.putSourceInfo(null, new SourceInfo("k", "u", 1, "m")));
        assertThrows(NullPointerException.class, () -> SourceInfoStorageFactory.newSourceInfoStorage(null));
    }
}
