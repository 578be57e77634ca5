package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The team member an activity-feed item belongs to (the "member" object of an activity).
 */
public class Member implements Serializable {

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
