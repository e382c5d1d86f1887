/*
 * Two gender constants, each carrying a lowercase string value.
 */
package com.ixtarel.sdk;

public enum Gender {
    MALE("male"),
    FEMALE("female");

    private final String value;

    Gender(String value) {
        this.value = value;
    }
}
