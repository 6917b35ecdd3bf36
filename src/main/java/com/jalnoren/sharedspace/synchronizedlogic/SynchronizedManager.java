/*
 * Keeps a process-wide singleton that compares this app's cached shared-space version with the
 * leader's and decides which way data flows. getSelfInfo builds and caches this app's package
 * name, version from VersionProvider and content from SharedSpaceStore on first use; clearCache
 * drops that cache so the next call reloads it. initSynchronized takes the leader's content when
 * the leader is newer, or pushes its own content to the leader through
 * SynchronizedDataSender.syncToApp when it is newer itself. startSynchronized, when this app is
 * not the leader and has a non-zero version, starts SynchronizedSharedSpaceDataService to have the
 * leader relay data to all known apps.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.Intent;
import android.text.TextUtils;

import com.jalnoren.sharedspace.store.SharedSpaceStore;
import com.jalnoren.sharedspace.utils.DebugLogger;
import com.jalnoren.sharedspace.utils.SignatureUtil;
import com.jalnoren.sharedspace.base.AppContext;
import com.jalnoren.sharedspace.version.VersionProvider;
import com.jalnoren.sharedspace.leader.LeaderInfoProvider;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 同步管理类，单例模式
 * <p></p>初始化同步，开始同步，获取自己的同步数据
 */
public class SynchronizedManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static SynchronizedManager instance = new SynchronizedManager();
    /**
     * Null until the first getSelfInfo call and again after clearCache; initSynchronized changes
     * its fields in place.
     */
    private SharedSpaceInfo cachedInfo;//缓存自己的信息
    private SynchronizedManager() {
    }

    /**
     * 获取单例
     */
    public static SynchronizedManager getInstance() {
        return instance;
    }

    /**
     * 初始化同步数据
     * 决定是自己将数据同步给管理者还是管理者将数据同步给自己
     * @param info 指定的leader信息，为空时使用当前leader的信息
     */
    public void initSynchronized(SharedSpaceInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, "a(c)", new Class[]{SharedSpaceInfo.class}, void.class).isSupported) {
      return;
    }

        DebugLogger.log("===SynchronizedManager===", "开始初始化同步数据");

        // A null argument falls back to the current leader.
        if (info == null) {
            info = LeaderInfoProvider.getInstance().getLeaderInfo();
        }
        //没有leader或者不需要同步给自己
        if (info == null || AppContext.context.getPackageName().equals(info.packageName)) {
            return;
        }
        SharedSpaceInfo selfInfo = getSelfInfo();
        // For example, 3 and 3 stop here, and the memory-cache clear at the end is skipped too.
        if (selfInfo.version == info.version) {//版本相同
            DebugLogger.log("===SynchronizedManager===", "自己的版本和管理者版本相同，不需要同步，版本为：" + info.version);
            return;
        }

        // For example, self 2 and leader 5: the content is stored under "5" and the cached self
        // info becomes 5, so receiveContent later compares against 5.
        if (selfInfo.version < info.version) {//管理者版本较高，管理者同步数据给自己,管理者是leader
            SharedSpaceStore.getInstance().saveContent("" + info.version, info.content);
            selfInfo.version = info.version;
            selfInfo.content = info.content;
            DebugLogger.log("===SynchronizedManager===", "管理者数据同步给自己");
        } else if (selfInfo.version > info.version) {//自己版本较高，自己同步数据给管理者
            // For example, self 7 and leader 4: the data is pushed to the leader and the cached
            // self info is left unchanged.
            SynchronizedDataSender.syncToApp(AppContext.packageName, info.packageName, selfInfo.version, selfInfo.content);
            DebugLogger.log("===SynchronizedManager===", "自己数据同步给管理者");
        }

        // Reached after either branch, but not after an early return.
        SharedSpaceStore.getInstance().clearMemoryCache();
    }

    /**
     * 开始同步
     */
    public void startSynchronized() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b()", new Class[0], void.class).isSupported) {
      return;
    }

        DebugLogger.log("===SynchronizedManager===", "开始同步共享数据");

        // The store is reloaded before the leader and version are read.
        SharedSpaceStore.getInstance().reload();

        SharedSpaceInfo info = LeaderInfoProvider.getInstance().getLeaderInfo();
        if (info == null || TextUtils.isEmpty(info.packageName) || AppContext.packageName.equals(info.packageName)) {//leader是空或者是自己
            DebugLogger.log("===SynchronizedManager===", "synchronizedSharedSpaceData===leader是自己,不同步");
            return;
        }

        // Stays 0 if getVersion throws, which leads to the early return below.
        int newVersion = 0;
        try {
            newVersion = VersionProvider.getInstance().getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newVersion == 0) {//版本号为0
            DebugLogger.log("===SynchronizedManager===", "synchronizedSharedSpaceData===版本号为0，不同步");
            return;
        }

        // 创建Intent并赋值，启动service
        Intent intent = new Intent();
        intent.setClass(AppContext.context, SynchronizedSharedSpaceDataService.class);
        // SynchronizedSharedSpaceDataService reads both extras by these same keys, and a missing
        // version defaults to 0 there.
        intent.putExtra("SynchronizedContentVersion", newVersion);
        intent.putExtra("LEADER_PACKAGENAME", LeaderInfoProvider.getInstance().getLeaderInfo().packageName);
        try {
            // Exceptions from startService, such as IllegalStateException when a start is refused,
            // are caught, so a failed start is only printed.
            AppContext.context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取自己的同步信息
     *
     * @return 自己的同步信息
     */
    public SharedSpaceInfo getSelfInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c()", new Class[0], SharedSpaceInfo.class);
        if (result.isSupported) {
        return (SharedSpaceInfo) result.result;
    }

        // Every caller gets the same shared object until clearCache runs.
        if (this.cachedInfo != null) {
            return this.cachedInfo;
        }

        // Cleared before getContent below is called to fill the new cache.
        SharedSpaceStore.getInstance().clearMemoryCache();

        this.cachedInfo = new SharedSpaceInfo();
        this.cachedInfo.packageName = AppContext.context.getPackageName();
        try {
            // If getVersion throws, the version keeps its default value.
            this.cachedInfo.version = VersionProvider.getInstance().getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cachedInfo.content = SharedSpaceStore.getInstance().getContent(AppContext.context);
        this.cachedInfo.isSelf = true;
        DebugLogger.log("===SynchronizedManager===", this.cachedInfo.packageName + "获取到自己的数据：" + SignatureUtil.digest(this.cachedInfo.content));

        return this.cachedInfo;
    }

    /**
     * 清除数据缓存，以便于下次能重新获取
     */
    public void clearCache() {
        // The next getSelfInfo call rebuilds the info from VersionProvider and SharedSpaceStore.
        this.cachedInfo = null;
    }
}
