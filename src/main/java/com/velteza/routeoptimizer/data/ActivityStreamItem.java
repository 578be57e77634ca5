/*
 * Holds one activity-feed entry that Gson fills from JSON through the @SerializedName keys. The
 * raw "activity_type" value is compared with the ACTIVITY_TYPE_ constants to classify the entry.
 * The member getters flatten the nested Member into a display name and an id, and return null when
 * no member is attached.
 */
package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityStreamItem implements Serializable {
	
	private static final long serialVersionUID = 496828440817780263L;
	
	/**
	 * These are the exact strings that arrive in "activity_type". ACTIVITY_TYPE_USER_MESSAGE uses
	 * an underscore where the others use hyphens, so any match has to use the literal values as
	 * written here.
	 */
	public static final String ACTIVITY_TYPE_UPDATE_DESTINATIONS = "update-destinations";
	public static final String ACTIVITY_TYPE_MEMBER_DELETED = "member-deleted";
	public static final String ACTIVITY_TYPE_MEMBER_CREATED = "member-created";
	public static final String ACTIVITY_TYPE_MEMBER_MODIFIED = "member-modified";
	public static final String ACTIVITY_TYPE_USER_MESSAGE = "user_message";
	public static final String ACTIVITY_TYPE_ROUTE_DELETE = "route-delete";
	public static final String ACTIVITY_TYPE_ROUTE_OPTIMIZED = "route-optimized";
	public static final String ACTIVITY_TYPE_ROUTE_OWNER_CHANGED = "route-owner-changed";
	public static final String ACTIVITY_TYPE_DELETE_DESTINATION = "delete-destination";
	public static final String ACTIVITY_TYPE_MOVE_DESTINATION = "move-destination";
	public static final String ACTIVITY_TYPE_MARK_DESTINATION_VISITED = "mark-destination-visited";
	public static final String ACTIVITY_TYPE_MARK_DESTINATION_DEPARTED = "mark-destination-departed";
	public static final String ACTIVITY_TYPE_INSERT_DESTINATION = "insert-destination";
	public static final String ACTIVITY_TYPE_NOTE_INSERT = "note-insert";
	
	@SerializedName("activity_id")
	private String id;
	
	@SerializedName("activity_type")
	private String type;
	
	/**
	 * A boxed Long, so it stays null when the JSON has no "activity_timestamp" key instead of
	 * defaulting to 0.
	 */
	@SerializedName("activity_timestamp")
	private Long timestamp;
	
	@SerializedName("activity_message")
	private String message;
	
	@SerializedName("route_destination_id")
	private String routeDestinationId;
	
	@SerializedName("member")
	private Member member;

	public String getType() {
		return type;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getMessage() {
		return message;
	}

	public String getRouteDestinationId() {
		return routeDestinationId;
	}

	public Member getMember() {
		return member;
	}

	/**
	 * Joins first and last name with one space. It returns null only when no member is set. If
	 * either name part is null, string concatenation inserts the text "null", so first "Ann" with
	 * last null gives "Ann null".
	 */
	public String getMemberName() {
		String memberName = null;
		if (member != null) {
			memberName = member.getFirstName() + 
					" " + member.getLastName();
		}
		return memberName;
	}
	
	/**
	 * Returns the nested member's id, or null when the entry carries no member.
	 */
	public String getMemberId() {
		String memberId = null;
		if (member != null) {
			memberId = member.getId();
		}
		return memberId;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRouteDestinationId(String routeDestinationId) {
		this.routeDestinationId = routeDestinationId;
	}

	public void setMember(Member member) {
		this.member = member;
	}
	
	/**
	 * Calling equals on the constant means a null type gives false instead of throwing.
	 */
	public boolean isUserMessage() {
		return ACTIVITY_TYPE_USER_MESSAGE.equals(type);
	}
	
}
