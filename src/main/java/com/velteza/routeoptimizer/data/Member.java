/*
 * Holds a team member's id and names, which Gson fills from JSON under the member_ keys; nothing
 * in the class sets them, and the getters only read them.
 */
package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The team member who created an activity stream item.
 */
public class Member implements Serializable {

    private static final long serialVersionUID = -8160412517395823934L;

    @SerializedName("member_id")
    private String id;

    @SerializedName("member_first_name")
    private String firstName;

    @SerializedName("member_last_name")
    private String lastName;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
