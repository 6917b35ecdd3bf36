/*
 * Builds signed ContentValues payloads and writes them into other apps' content providers through
 * ContentResolver. syncToAllApps asks one app, the leader, to relay content to a list of packages:
 * it calls update on that app's "synchronizedall" URI and passes the package list as
 * selectionArgs. syncToApp delivers content directly by inserting into one app's "synchronized"
 * URI. Both methods reject empty strings and non-positive versions, look up the provider authority
 * through ProviderUris, and record each package they address in AppListStore. Any exception from
 * the resolver is caught and only logged.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnoren.sharedspace.utils.AppListStore;
import com.jalnoren.sharedspace.utils.DebugLogger;
import com.jalnoren.sharedspace.utils.ParamValidator;
import com.jalnoren.sharedspace.utils.ProviderUris;
import com.jalnoren.sharedspace.utils.SignatureUtil;
import com.jalnoren.sharedspace.base.AppContext;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

/**
 * 同步数据发送类
 * <p></p>将要同步的数据发送给其他应用
 */
public class SynchronizedDataSender {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 请求leader将数据同步给所有应用
     *
     * @param srcPackageName    leader的包名
     * @param version 版本号
     * @param content 内容
     * @param packageList 待同步的应用包名列表
     */
    public static void syncToAllApps(String srcPackageName, int version, String content, List<String> packageList) {
        if (PatchProxy.proxy(new Object[]{srcPackageName,new Integer(version),content,packageList}, null, changeQuickRedirect, true, "a(String,int,String,List)", new Class[]{String.class,int.class,String.class,List.class}, void.class).isSupported) {
      return;
    }

        if (!ParamValidator.isNotEmpty(content, srcPackageName)) {
            return;
        }

        // Stricter than the receiver's check, which rejects only 0; negative versions are also
        // dropped here.
        if (version <= 0) {
            return;
        }

        if (packageList == null || packageList.size() <= 0) {
            return;
        }
        //防止自己广播给自己
        if (AppContext.context.getPackageName().equals(srcPackageName)) {
            return;
        }

        // An empty authority means no provider URI can be built, so nothing is sent or recorded.
        String authorityUri = ProviderUris.getAuthorityUri(srcPackageName);
        if (TextUtils.isEmpty(authorityUri)) {
            return;
        }
        // The leader and every target are added to AppListStore before sending, so they stay
        // recorded even if the update below throws.
        if (!AppListStore.contains(srcPackageName)) {
            AppListStore.add(srcPackageName);
        }
        for (String s : packageList) {
            if (!AppListStore.contains(s)) {
                AppListStore.add(s);
            }
        }
        Uri uri = Uri.parse(authorityUri + "synchronizedall");
        ContentValues values = new ContentValues();
        // Keys match those read by SynchronizedContentUpdater; the source is this app's package,
        // while the srcPackageName parameter names the leader.
        values.put("srcPacakgeName", AppContext.packageName);
        values.put("sharedSpaceVersion", version);
        values.put("sharedSpaceContent", content);
        values.put("verifyValue", SignatureUtil.sign(AppContext.packageName, version, content));
        // ContentResolver.update takes a String[], so the list is copied in order, for example [a,
        // b] becomes {"a", "b"}; the receiver's syncToApps treats this array as its target list.
        String[] selectionArgs = new String[packageList.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = packageList.get(i);
        }
        ContentResolver contentResolver = AppContext.context.getContentResolver();
        try {
            // selection is null because the receiving syncToApps ignores it.
            contentResolver.update(uri, values, null, selectionArgs);
            DebugLogger.log("====SynchronizedDataHelper===", "触发所有应用同步，共" + packageList.size() + "个应用");
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.log("====SynchronizedDataHelper===", "触发所有应用同步异常，共" + packageList.size() + "个应用");
        }

    }

    /**
     * 数据同步，给相应的应用进行同步
     *
     * @param srcPackageName       源应用名字
     * @param targetPackageName 待同步应用名字
     * @param version           版本号
     * @param content           内容
     */
    public static void syncToApp(String srcPackageName, String targetPackageName, int version, String content) {
        if (PatchProxy.proxy(new Object[]{srcPackageName,targetPackageName,new Integer(version),content}, null, changeQuickRedirect, true, "a(String,String,int,String)", new Class[]{String.class,String.class,int.class,String.class}, void.class).isSupported) {
      return;
    }

        if (!ParamValidator.isNotEmpty(srcPackageName, targetPackageName, content)) {
            return;
        }

        if (version <= 0) {
            return;
        }
        String authorityUri = ProviderUris.getAuthorityUri(targetPackageName);
        if (TextUtils.isEmpty(authorityUri)) {
            return;
        }
        Uri uri = Uri.parse(authorityUri + "synchronized");
        // The target is recorded only after a non-empty authority was found for it.
        if (!AppListStore.contains(targetPackageName)) {
            AppListStore.add(targetPackageName);
        }
        ContentValues values = new ContentValues();
        // The receiver checks the signature against this srcPacakgeName, but the signature is
        // built from AppContext.packageName, so a payload passes only when the two are equal, as
        // with both callers shown.
        values.put("srcPacakgeName", srcPackageName);
        values.put("sharedSpaceVersion", version);
        values.put("sharedSpaceContent", content);
        values.put("verifyValue", SignatureUtil.sign(AppContext.packageName, version, content));
        ContentResolver contentResolver = AppContext.context.getContentResolver();
        try {
            // Any failure, such as a missing provider, is caught below and only logged, so one
            // target's failure does not stop a caller's loop.
            contentResolver.insert(uri, values);
            DebugLogger.log("====SynchronizedDataHelper===", "已将数据同步给" + targetPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLogger.log("====SynchronizedDataHelper===", "数据同步给" + targetPackageName + "出现异常，同步失败");
        }
    }
}
