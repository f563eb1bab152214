/*
 * Holds one shared constant, the log tag string TAG.
 */
package com.miui.misight.utils;

public class Constant {
    public static final String TAG = "MiSightSdk";
}
