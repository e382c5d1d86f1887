/*
 * Serializable location record exposing ip and zipRe; iso2 has no getter.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class Location implements Serializable {

    private String ip;

    private String iso2;

    private String zipRe;

    public String getIp() {
        return ip;
    }

    public String getZipRe() {
        return zipRe;
    }
}
