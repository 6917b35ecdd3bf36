/*
 * Chooses the leader among apps sharing this space and returns its SharedSpaceInfo. getLeaderInfo
 * first records installed apps that expose a matching provider in AppListStore. It then walks the
 * sorted list and asks each app before itself through query until one answers, with the caller's
 * own info as the fallback.
 */
package com.jalnoren.sharedspace.leader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.sharedspace.base.AppContext;
import com.jalnoren.sharedspace.synchronizedlogic.SharedSpaceInfo;
import com.jalnoren.sharedspace.synchronizedlogic.SynchronizedManager;
import com.jalnoren.sharedspace.utils.AppListStore;
import com.jalnoren.sharedspace.utils.DebugLogger;
import com.jalnoren.sharedspace.utils.ProviderUris;

import java.util.Collections;
import java.util.List;

/**
 * 查找管理者（leader）并读取它的共享信息
 */
public class LeaderInfoProvider {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static LeaderInfoProvider instance = new LeaderInfoProvider();

    private LeaderInfoProvider() {
    }

    public static LeaderInfoProvider getInstance() {
        return instance;
    }

    /**
     * 规则：自己和已知应用中 provider 可用的，包名（字典序）最小的应用是 leader，
     * 与版本无关，所以各应用选出的 leader 相同；读不到信息的应用跳过，只剩自己时返回自己。
     * 先把已安装的、带共享空间 provider 的应用加入已知应用列表。
     */
    public SharedSpaceInfo getLeaderInfo() {
        String self = AppContext.context.getPackageName();
        // GET_PROVIDERS fills each PackageInfo's providers field, which is null for apps without
        // providers.
        for (PackageInfo app : AppContext.context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            for (ProviderInfo provider : app.providers == null ? new ProviderInfo[0] : app.providers) {
                // An app qualifies only if a provider's authority is exactly its package name plus
                // ".sharedspace".
                if ((app.packageName + ".sharedspace").equals(provider.authority)) {
                    AppListStore.add(app.packageName);
                }
            }
        }
        List<String> apps = AppListStore.getAppList(AppContext.context);
        // Adding self guarantees the loop below returns at self at the latest.
        if (!apps.contains(self)) {
            apps.add(self);
        }
        Collections.sort(apps);
        for (String packageName : apps) {
            // Apps sorted after self are never queried. Example: com.a, com.b (self), com.c; if
            // com.a answers, its info wins, otherwise self's own info is returned.
            if (self.equals(packageName)) {
                return SynchronizedManager.getInstance().getSelfInfo();
            }
            SharedSpaceInfo info = query(packageName);
            if (info != null) {
                return info;
            }
        }
        return SynchronizedManager.getInstance().getSelfInfo();
    }

    /**
     * 通过应用的 provider 读取它的信息，不可用时为 null
     */
    private SharedSpaceInfo query(String packageName) {
        String authorityUri = ProviderUris.getAuthorityUri(packageName);
        if (TextUtils.isEmpty(authorityUri)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = AppContext.context.getContentResolver().query(Uri.parse(authorityUri + "synchronized"), null, null, null, null);
            // Only the first row is read; no row means the app is skipped.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            SharedSpaceInfo info = new SharedSpaceInfo();
            // A missing column throws and is caught below, returning null.
            info.packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
            info.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
            info.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            // An empty packageName counts as unreadable.
            return TextUtils.isEmpty(info.packageName) ? null : info;
        } catch (Exception e) {
            DebugLogger.log("===LeaderInfoProvider===", "读取" + packageName + "的信息失败：" + e);
            return null;
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on every path.
                cursor.close();
            }
        }
    }
}
