package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch runtime: whether a patch handled the call, and its result.
 */
public class PatchProxyResult {
    public boolean isSupported = false;
    public Object result;
}
