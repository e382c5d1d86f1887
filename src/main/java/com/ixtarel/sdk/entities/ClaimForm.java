/*
 * Serializable claim form that a caller fills through setters with name, sub id, click UUID,
 * email, subject, description and attachments. toString renders every field. No getters are
 * declared, so toString is the only member here that reads the values back.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;
import java.util.Arrays;

public class ClaimForm implements Serializable {

    private String name;

    private String sub_id;

    private String click_uuid;

    private String email;

    private String subject;

    private String description;

    private String[] attachments;

    public void setClickUuid(String click_uuid) {
        this.click_uuid = click_uuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubId(String sub_id) {
        this.sub_id = sub_id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in the form.
     */
    public void setAttachments(String[] attachments) {
        this.attachments = attachments;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a missing array and otherwise joins the elements as [a,
        // b].
        return "ClaimForm{" +
                "name='" + name + '\'' +
                ", sub_id='" + sub_id + '\'' +
                ", click_uuid='" + click_uuid + '\'' +
                ", email='" + email + '\'' +
                ", subject='" + subject + '\'' +
                ", description='" + description + '\'' +
                ", attachments=" + Arrays.toString(attachments) +
                '}';
    }
}
