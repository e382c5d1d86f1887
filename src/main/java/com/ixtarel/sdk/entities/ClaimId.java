/*
 * Serializable wrapper exposing a single integer claim id, read-only from outside.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class ClaimId  implements Serializable {

    private int id;

    public int getId() {
        return id;
    }
}
