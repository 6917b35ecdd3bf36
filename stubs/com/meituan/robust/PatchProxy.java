package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch runtime: asks the installed redirect (if any) to handle a
 * call; unsupported when no redirect is installed.
 */
public class PatchProxy {

    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodName, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null && redirect.isSupport(methodName, args)) {
            result.isSupported = true;
            result.result = redirect.accessDispatch(methodName, args);
        }
        return result;
    }
}
