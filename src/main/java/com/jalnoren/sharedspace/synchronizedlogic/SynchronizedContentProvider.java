/*
 * Exposes this app's shared-space data to other apps through a content provider. query returns a
 * one-row cursor built from the self info that SynchronizedManager holds. insert passes its values
 * to SynchronizedContentUpdater.receiveContent only when the last path segment is "synchronized",
 * and update passes them to SynchronizedContentUpdater.syncToApps only for "synchronizedall".
 * onCreate fills AppContext, which helpers such as AppListStore and ProviderUris read.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalnoren.sharedspace.base.AppContext;


/**
 * 共享空间的 ContentProvider，其它应用通过它同步数据
 * <p>insert …/synchronized：接收数据；update …/synchronizedall：转发给指定应用；query：自己的信息</p>
 */
public class SynchronizedContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        //其它应用的插入拉起本进程时，provider 先于 Application.onCreate 创建
        AppContext.context = getContext();
        AppContext.packageName = getContext().getPackageName();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SharedSpaceInfo info = SynchronizedManager.getInstance().getSelfInfo();
        // The column names and their order must match the row values added below, because callers
        // read the columns by these names.
        MatrixCursor cursor = new MatrixCursor(new String[]{"packageName", "version", "content"});
        cursor.addRow(new Object[]{info.packageName, info.version, info.content});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("synchronized".equals(uri.getLastPathSegment())) {
            SynchronizedContentUpdater.receiveContent(uri, values);
        }
        // The given uri comes back unchanged whether or not the segment matched, so the return
        // value doesn't show whether the insert was handled.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"synchronizedall".equals(uri.getLastPathSegment())) {
            return 0;
        }
        SynchronizedContentUpdater.syncToApps(uri, values, selection, selectionArgs);
        // The count is the number of selection arguments passed, whatever syncToApps did with
        // them; for example, three packages give 3, and null gives 0.
        return selectionArgs == null ? 0 : selectionArgs.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
