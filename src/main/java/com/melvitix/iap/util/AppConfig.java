/*
 * Holds process-wide mutable statics: a server URL, a counter, and a login flag that
 * CommonUtils.logout clears.
 */
package com.melvitix.iap.util;

/**
 * App配置
 */
public class AppConfig {
    public static String    serverUrl  = "http://203.0.113.10:6080/apigate/ActViewFroBalPre.do";
    public static boolean   loggedIn   = false;
    public static int       counter    = 0;
}
