/*
 * Stores SourceInfo records (key, url, length, mime) in a single SQLite table behind the
 * SourceInfoStorage interface. SQLiteOpenHelper creates the table through onCreate the first time
 * the file is opened. getSourceInfo reads one row matched on the key column, and putSourceInfo
 * reuses that lookup to choose between update and insert. Rows are converted to and from
 * SourceInfo only through cursorToSourceInfo and sourceInfoToValues. After release closes the
 * helper, the next read or write opens the database again through getReadableDatabase or
 * getWritableDatabase.
 */
package com.jalnoren.plugin.videocache.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnoren.plugin.videocache.VideoCacheLogger;
import com.jalnoren.plugin.videocache.SourceInfo;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SourceInfoDatabase extends SQLiteOpenHelper implements SourceInfoStorage {

    /**
     * Set by the patch framework; while no patch is installed for this class, each
     * PatchProxy.proxy call reports unsupported and the method's own body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String tableName = "SourceInfo";

    private static final String columnId = "_id";
    private static final String columnKey = "key";
    private static final String columnUrl = "url";
    private static final String columnMime = "mime";
    private static final String columnLength = "length";

    /**
     * The projection order differs from the table's column order, which does no harm because
     * cursorToSourceInfo finds each column by name.
     */
    private static final String[] columns = new String[]{columnId, columnKey, columnUrl, columnLength, columnMime};

    /**
     * mime and length may be NULL, but key and url may not, so a SourceInfo with a null key or url
     * is rejected by the NOT NULL constraints on insert.
     */
    private static final String createTableSql =
            "CREATE TABLE " + tableName + " (" +
                    columnId + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    columnKey + " TEXT NOT NULL," +
                    columnUrl + " TEXT NOT NULL," +
                    columnMime + " TEXT," +
                    columnLength + " INTEGER" +
                    ");";

    SourceInfoDatabase(Context context) {
        // Schema version 1 with no migrations: onCreate runs only when the file does not exist
        // yet. The context check comes after super because Java requires the super call first.
        super(context, "AndroidVideoCache.db", null, 1);
        VideoCacheLogger.checkNotNull(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (PatchProxy.proxy(new Object[]{sqLiteDatabase}, this, changeQuickRedirect, false, "onCreate(SQLiteDatabase)", new Class[]{SQLiteDatabase.class}, Void.TYPE).isSupported) {
            return;
        }
        VideoCacheLogger.checkNotNull(sqLiteDatabase);
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (PatchProxy.proxy(new Object[]{db, new Integer(oldVersion), new Integer(newVersion)}, this, changeQuickRedirect, false, "onUpgrade(SQLiteDatabase,int,int)", new Class[]{SQLiteDatabase.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Any change to the version passed to super reaches this line and throws, so a version
        // bump needs a migration here first.
        throw new IllegalStateException("Should not be called. There is no any migration");
    }

    @Override
    public SourceInfo getSourceInfo(String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, "do(String)", new Class[]{String.class}, SourceInfo.class);
        if (result.isSupported) {
            return (SourceInfo) result.result;
        }
        VideoCacheLogger.checkNotNull(url);
        Cursor cursor = null;
        try {
            String selection = columnKey + "=?";
            String[] selectionArgs = new String[]{url};
            String sortOrder = null;
            String groupBy = null;
            String having = null;
            cursor = getReadableDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToSourceInfo(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void putSourceInfo(String url, SourceInfo sourceInfo) {
        if (PatchProxy.proxy(new Object[]{url, sourceInfo}, this, changeQuickRedirect, false, "do(String,t)", new Class[]{String.class, SourceInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        VideoCacheLogger.checkAllNotNull(url, sourceInfo);
        boolean exist = getSourceInfo(url) != null;
        ContentValues values = sourceInfoToValues(sourceInfo);
        if (exist) {
            getWritableDatabase().update(tableName, values, columnKey + "=?", new String[]{url});
        } else {
            getWritableDatabase().insert(tableName, null, values);
        }
    }

    @Override
    public void release() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "do()", new Class[0], Void.TYPE).isSupported) {
            return;
        }
        close();
    }

    private SourceInfo cursorToSourceInfo(Cursor cursor) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{cursor}, this, changeQuickRedirect, false, "do(Cursor)", new Class[]{Cursor.class}, SourceInfo.class);
        if (result.isSupported) {
            return (SourceInfo) result.result;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if a name is missing from the
        // projection, so every column read here must stay in the columns array.
        String key = cursor.getString(cursor.getColumnIndexOrThrow(columnKey));
        String url = cursor.getString(cursor.getColumnIndexOrThrow(columnUrl));
        long length = cursor.getLong(cursor.getColumnIndexOrThrow(columnLength));
        String mime = cursor.getString(cursor.getColumnIndexOrThrow(columnMime));
        return new SourceInfo(key, url, length, mime);
    }

    /**
     * _id is left out so SQLite assigns it on insert and an update keeps the existing id; a null
     * mime is stored as SQL NULL.
     */
    private ContentValues sourceInfoToValues(SourceInfo sourceInfo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{sourceInfo}, this, changeQuickRedirect, false, "do(t)", new Class[]{SourceInfo.class}, ContentValues.class);
        if (result.isSupported) {
            return (ContentValues) result.result;
        }
        ContentValues values = new ContentValues();
        values.put(columnKey, sourceInfo.key);
        values.put(columnUrl, sourceInfo.url);
        values.put(columnLength, sourceInfo.length);
        values.put(columnMime, sourceInfo.mime);
        return values;
    }

}
