/*
 * Serializable user profile carrying name, contact, language, demographic and location fields;
 * only the sub id is exposed.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private String first_name;

    private String last_name;

    private String email;

    private String lang;

    /**
     * Held as an int here, while ClaimForm and ClaimStatus keep sub_id as a String.
     */
    private int sub_id;

    private String email_notifications;

    private String gender;

    private String dob;

    private String country;

    private String birthyear;

    private String occupation;

    private String education_level;

    private String marital_status;

    private String children_under18;

    private String zip;

    public int getSubId() {
        return sub_id;
    }
}
