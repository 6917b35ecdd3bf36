package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch runtime: the redirect a patch installs into a class's
 * changeQuickRedirect field. No patch is ever installed in this app.
 */
public interface ChangeQuickRedirect {
    boolean isSupport(String methodName, Object[] args);

    Object accessDispatch(String methodName, Object[] args);
}
