/*
 * Holds a custom permission name as a string constant, nested under a permission class.
 */
package com.velrelin.remotedetetion;

/**
 * 提供给JPush SDK使用的广播权限.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velrelin.remotedetetion.permission.JPUSH_MESSAGE";
    }
}
