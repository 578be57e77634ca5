/*
 * Holds the payload of an activity-insert push event: the message text, its type, user info and
 * the nested member who caused it. Gson fills the fields through the SerializedName keys. The
 * member helpers hide the nested object from callers. getMemberName and getMemberId return null
 * when no member object arrived, and isMessageSentByCurrentUser then returns false. Otherwise it
 * compares the member's id with the logged-in account's id.
 */
package com.velteza.routeoptimizer.services.pusher_notification.data;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.utils.AccountUtils;

import java.io.Serializable;

public class ActivityInsertResponse extends BasePusherData implements Serializable {

    /**
     * Nested JSON object under the member key; it is private, so callers reach its values only
     * through the outer helpers.
     */
    private class Member implements Serializable {
        @SerializedName("member_id")private String id;
        @SerializedName("member_first_name")private String firstName;
        @SerializedName("member_last_name")private String lastName;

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

    @SerializedName("activity_message") private String activityMessage;
    @SerializedName("activity_type") private String activityType;
    @SerializedName("user_info") private String userInfo;

    @SerializedName("member") private Member member;

    public String getUserInfo() {
        return userInfo;
    }

    public String getActivityMessage() {
        return activityMessage;
    }

    public String getActivityType() {
        return activityType;
    }

    /**
     * Joins first and last name with one space; Java string concatenation turns a null part into
     * the word null, for example "Ann null".
     */
    public String getMemberName() {
        String result = null;

        if (member != null)
            result = member.getFirstName() + " " + member.getLastName();

        return result;
    }

    public String getMemberId() {
        String result = null;

        if (member != null)
            result = member.getId();

        return result;
    }

    /**
     * The comparison is done on text: the account's member id goes through String.valueOf, so an
     * id of 42 matches only a member_id of exactly "42".
     */
    public boolean isMessageSentByCurrentUser() {
        boolean result = false;

        String currentUserMemberId = String.valueOf(AccountUtils.getMemberID());

        if (currentUserMemberId != null && member != null)
            result = currentUserMemberId.equals(member.getId());

        return result;
    }

}
