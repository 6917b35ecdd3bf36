/*
 * Checks incoming shared-space payloads carried in ContentValues, then either stores them in this
 * app or passes them on to other apps. Both public methods read the same four keys and run the
 * same verify check: all fields present, a non-zero version, and a matching signature. Any failure
 * ends the method silently. receiveContent writes the content to SharedSpaceStore only when its
 * version is newer than the one cached by SynchronizedManager.getSelfInfo. syncToApps sends the
 * checked version and content to each target package through SynchronizedDataSender.syncToApp on a
 * background thread.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

import android.content.ContentValues;
import android.net.Uri;

import com.jalnoren.sharedspace.store.SharedSpaceStore;
import com.jalnoren.sharedspace.utils.BackgroundExecutor;
import com.jalnoren.sharedspace.utils.DebugLogger;
import com.jalnoren.sharedspace.utils.ParamValidator;
import com.jalnoren.sharedspace.utils.ProviderUris;
import com.jalnoren.sharedspace.utils.SignatureUtil;
import com.jalnoren.sharedspace.base.AppContext;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 同步数据内容更新类
 * <p>更新共享数据，或者将共享数据同步给其它应用</p>
 */
public class SynchronizedContentUpdater {
    /**
     * Robust patch hook shared by this class's methods: when a loaded patch supports a call, each
     * PatchProxy.proxy guard returns early and the body below it is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 收到同步数据，更新共享内容
     *
     * @param uri           Uri
     * @param contentValues 接收的数据
     */
    public static void receiveContent(Uri uri, ContentValues contentValues) {
        if (PatchProxy.proxy(new Object[]{uri, contentValues}, null, changeQuickRedirect, true, "a(Uri,ContentValues)", new Class[]{Uri.class, ContentValues.class}, void.class).isSupported) {
            return;
        }

        if (uri == null || contentValues == null) {
            return;
        }

        String srcPackageName = contentValues.getAsString("srcPacakgeName");
        Integer sharedSpaceVersion = contentValues.getAsInteger("sharedSpaceVersion");
        // A missing version becomes 0, and verify rejects 0, so a payload with no version is never
        // stored or forwarded.
        int version = sharedSpaceVersion == null ? 0 : sharedSpaceVersion;//没有版本号时为0，验证不通过
        String content = contentValues.getAsString("sharedSpaceContent");
        String value = contentValues.getAsString("verifyValue");

        //数据验证
        if (!verify(srcPackageName, version, content, value)) {
            return;
        }

        //更新数据
        SharedSpaceInfo selfInfo = SynchronizedManager.getInstance().getSelfInfo();
        // The comparison is strict: with a cached self version of 5, an incoming 5 is ignored,
        // while an incoming 6 is saved under the string key "6".
        if (version > selfInfo.version) {
            SharedSpaceStore.getInstance().saveContent("" + version, content);
            DebugLogger.log("====SynchronizedContentProviderPresenter===", selfInfo.packageName + "确认接收同步数据，版本号：" + version);
        }
    }

    /**
     * 将数据同步给指定的应用
     *
     * @param uri           Uri
     * @param contentValues 接收的数据
     * @param selection     未使用
     * @param selectionArgs 目标应用的包名
     */
    public static void syncToApps(Uri uri, ContentValues contentValues, String selection, final String[] selectionArgs) {
        if (PatchProxy.proxy(new Object[]{uri, contentValues, selection, selectionArgs}, null, changeQuickRedirect, true, "a(Uri,ContentValues,String,String[])", new Class[]{Uri.class, ContentValues.class, String.class, String[].class}, void.class).isSupported) {
            return;
        }

        if (uri == null || contentValues == null) {
            return;
        }

        // With no target packages there is nothing to send, so this returns before verification
        // runs.
        if (selectionArgs == null || selectionArgs.length <= 0) {
            return;
        }

        String srcPackageName = contentValues.getAsString("srcPacakgeName");
        Integer sharedSpaceVersion = contentValues.getAsInteger("sharedSpaceVersion");
        final int version = sharedSpaceVersion == null ? 0 : sharedSpaceVersion;//没有版本号时为0，验证不通过
        final String content = contentValues.getAsString("sharedSpaceContent");
        String value = contentValues.getAsString("verifyValue");

        //数据验证
        if (!verify(srcPackageName, version, content, value)) {
            return;
        }

        // version and content are final so the Runnable can capture them; the caller returns
        // before any target is contacted.
        BackgroundExecutor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "run()", new Class[0], void.class).isSupported) {
                  return;
                }
                for (String packageName : selectionArgs) {
                    // Each target gets its own insert, which names this app's package as the
                    // source rather than the srcPackageName received in the payload.
                    SynchronizedDataSender.syncToApp(AppContext.packageName, packageName, version, content);
                }
                // Called once, after every target in selectionArgs has been tried.
                ProviderUris.reset();
            }
        });
    }

    /**
     * 验证接收的同步数据
     *
     * @param packageName 数据来源的应用包名
     * @param version     共享数据内容的版本号
     * @param content     共享数据内容
     * @param value       校验值
     * @return 是否验证通过
     */
    private static boolean verify(String packageName, int version, String content, String value) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{packageName, new Integer(version), content, value}, null, changeQuickRedirect, true, "a(String,int,String,String)", new Class[]{String.class, int.class, String.class, String.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        //判断参数是否为空
        if (!ParamValidator.isNotEmpty(packageName, value, content)) {
            return false;
        }

        // Zero is the value produced when the version is missing, so it always fails here.
        if (version == 0) {//版本号不能为0
            return false;
        }

        //判断校验值是否正确
        if (!value.equals(SignatureUtil.sign(packageName, version, content))) {
            return false;
        }

        return true;
    }
}
