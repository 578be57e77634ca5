/*
 * Request payload for a custom activity message on a route, which also shows up in the pending
 * data list and can be turned into an activity stream entry. The four @SerializedName fields set
 * the Gson JSON keys. The transient table id and timestamp stay local: neither Gson nor Java
 * serialization writes them. The local timestamp feeds both toActivityStreamItem and
 * getDataModificationTimestamp.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.ActivityStreamItem;
import com.velteza.routeoptimizer.data.PendingDataItem;

public class AddCustomActivityRequestData implements AbstractRequestData, PendingDataItem {

	private static final long serialVersionUID = -1003131471803550708L;

    @SerializedName("activity_type")
	private String activityType;
    @SerializedName("activity_message")
	private String userMessage;
	
    @SerializedName("route_id")
	private String routeId;
    /**
     * Time held as a string under device_timestamp, apart from the numeric activityTimestamp;
     * nothing here keeps the two in step.
     */
    @SerializedName("device_timestamp")
	private String activityTime;
	
	/**
	 * Local row id; being transient, it reads 0 after the object is serialized and read back, and
	 * so does activityTimestamp.
	 */
	private transient long tableId;
	private transient long activityTimestamp;
	

	

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}



	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}	
	
	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}	

	public long getActivityTimestamp() {
		return activityTimestamp;
	}

	public void setActivityTimestamp(long activityTimestamp) {
		this.activityTimestamp = activityTimestamp;
	}

	/**
	 * Copies only the type, message and local timestamp; the route id and string time are left out
	 * of the stream item.
	 */
	public ActivityStreamItem toActivityStreamItem() {

		ActivityStreamItem activityStreamItem = new ActivityStreamItem();
		activityStreamItem.setType(activityType);
		activityStreamItem.setTimestamp(activityTimestamp);
		activityStreamItem.setMessage(userMessage);

		return activityStreamItem;
	}


	@Override
	public int getPendingDataIconDrawableResourceId() {
		return R.drawable.icon_message_black;
	}

	@Override
	public String getPendingDataDescription() {
		// The user's message is the pending item's text, so a null message gives a null
		// description.
		return userMessage;
	}

	@Override
	public long getDataModificationTimestamp() {
		return activityTimestamp;
	}

}
