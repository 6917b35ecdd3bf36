/*
 * Mutable holder for one app's shared-space record, filled and read field by field.
 */
package com.jalnoren.sharedspace.synchronizedlogic;

/**
 * 一个应用的共享空间信息
 */
public class SharedSpaceInfo {
    public String packageName;
    public int version;
    public String content;
    /** 是否是本应用自己的信息 */
    public boolean isSelf;
}
