/*
 * Serializable holder whose type and key are exposed through getters; nothing in the class assigns
 * its fields.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class Attribute implements Serializable {

    private String type;

    private String key;

    private String order;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }
}
