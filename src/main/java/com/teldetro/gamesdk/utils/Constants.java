package com.teldetro.gamesdk.utils;

public class Constants {
    /** True while NofPayYybDialog is open. */
    public static boolean TWPAYDIALOGSHOWING = false;
    /** True once the pay dialog has reported its result. */
    public static boolean ISPAYCALLBACK = false;
}
