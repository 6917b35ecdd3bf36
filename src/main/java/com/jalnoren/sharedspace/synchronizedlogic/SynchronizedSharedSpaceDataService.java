/*
 * A started, unbound service that sends this app's current shared content to the leader so the
 * leader can pass it on. onStartCommand reads the version and leader package from the Intent
 * extras set by SynchronizedManager.startSynchronized, then moves the work to BackgroundExecutor.
 * There it loads the content and the known app list, removes this app from the list, and calls
 * SynchronizedDataSender.syncToAllApps. Each run stops itself using its own startId.
 * START_NOT_STICKY means the system does not restart the service with a null intent after killing
 * it.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalnoren.sharedspace.store.SharedSpaceStore;
import com.jalnoren.sharedspace.utils.AppListStore;
import com.jalnoren.sharedspace.utils.BackgroundExecutor;
import com.jalnoren.sharedspace.utils.DebugLogger;
import com.jalnoren.sharedspace.utils.ParamValidator;
import com.jalnoren.sharedspace.base.AppContext;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**
 * 同步共享空间数据的Service类
 * <p>将共享数据同步给其他应用</p>
 */
public class SynchronizedSharedSpaceDataService extends Service {
    public static ChangeQuickRedirect changeQuickRedirect;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{intent,new Integer(flags),new Integer(startId)}, this, changeQuickRedirect, false, "onStartCommand(Intent,int,int)", new Class[]{Intent.class,int.class,int.class}, int.class);
        if (result.isSupported) {
        return (Integer) result.result;
    }

        // Without an application context, no store or sender can be used, so the service returns
        // before starting any work.
        if (AppContext.context == null) {
            return Service.START_NOT_STICKY;
        }

        DebugLogger.log("===SynchronizedManager===", "同步共享数据服务开始");

        if (intent == null) {
            return Service.START_NOT_STICKY;
        }


        //在后台线程执行同步
        BackgroundExecutor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], void.class).isSupported) {
                  return;
                }
                // A missing extra gives 0, which skips sending but still stops the service.
                int version = intent.getIntExtra("SynchronizedContentVersion", 0);
                String content = SharedSpaceStore.getInstance().getContent(AppContext.context);
                String packageName = intent.getStringExtra("LEADER_PACKAGENAME");
                List<String> appList = AppListStore.getAppList(SynchronizedSharedSpaceDataService.this);
                // Removes this app so it is not asked to sync to itself; remove needs the returned
                // list to be modifiable.
                appList.remove(AppContext.packageName);//移除自己

                if (!ParamValidator.isNotEmpty(content, packageName)) {
                    // stopSelf(startId) stops the service only if no newer start command has
                    // arrived, so an older run cannot end a newer one.
                    stopSelf(startId);
                    return;
                }


                // For example, a version of 0 or an empty app list sends nothing, but the service
                // is still stopped below.
                if (version != 0) {
                    if (appList.size() > 0) {
                        SynchronizedDataSender.syncToAllApps(packageName, version, content, appList);

                        DebugLogger.log("===SynchronizedManager===", "同步共享数据服务结束，共同步" + appList.size() + "个应用");
                    }
                }
                stopSelf(startId);
            }
        });
        // Returns at once while the work goes on in the background thread.
        return Service.START_NOT_STICKY;
    }
}
