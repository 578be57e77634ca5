/*
 * Holds one request to mark a route address as visited or departed, along with the device
 * position, speed and time recorded when the mark was made. It also serves as a pending data item.
 * The isVisitedOperation flag chooses whether the icon and description reflect the visited flag or
 * the departed flag. The modification timestamp comes from parsing devTime. getEncodedData packs
 * the route, the address and both flags into one semicolon-separated string.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import android.content.Context;
import android.text.TextUtils;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.PendingDataItem;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.TextUtil;

public class MarkDestinationRequestData implements AbstractRequestData, PendingDataItem {

	private static final long serialVersionUID = 2738741043386119536L;

	/**
	 * Separator used by getEncodedData; a routeID that itself contains a semicolon would produce
	 * extra fields in the encoded string.
	 */
	private static final String ENCODED_DATE_DELIMITER = ";";
	
	private long tableID;
	private String routeID;
	private long addressID;
	/**
	 * Kept as an int, not a boolean. getPendingDataDescription treats only the value 1 as visited,
	 * so any other value, including 0 or 2, gets the "not visited" wording; isDeparted is read the
	 * same way.
	 */
	private int isVisited;
	private int isDeparted;

	private double devLat, devLon, devSpeed;

    /**
     * Chooses which of isVisited and isDeparted the pending-data methods read, so it must be set
     * to match the flag this request actually changes.
     */
    private boolean isVisitedOperation;

	private String devTime;
	private String destinationName;
	private String routeName;

	public int getVisited() {
		return isVisited;
	}

	public void setVisited(int isVisited) {
		this.isVisited = isVisited;
	}

	public int getDeparted() {
		return isDeparted;
	}

	public void setDeparted(int isDeparted) {
		this.isDeparted = isDeparted;
	}

	public long getTableID() {
		return tableID;
	}

	public void setTableID(long tableID) {
		this.tableID = tableID;
	}

	public String getRouteID() {
		return routeID;
	}

	public void setRouteID(String routeID) {
		this.routeID = routeID;
	}

	public long getAddressID() {
		return addressID;
	}

	public void setAddressID(long addressID) {
		this.addressID = addressID;
	}

	public double getDevLat() {
		return devLat;
	}

	public void setDevLat(double devLat) {
		this.devLat = devLat;
	}

	public double getDevLon() {
		return devLon;
	}

	public void setDevLon(double devLon) {
		this.devLon = devLon;
	}

	public double getDevSpeed() {
		return devSpeed;
	}

	public void setDevSpeed(double devSpeed) {
		this.devSpeed = devSpeed;
	}

    public boolean isVisitedOperation() {
        return isVisitedOperation;
    }

    public void setVisitedOperation(boolean isVisitedOperation) {
        this.isVisitedOperation = isVisitedOperation;
    }

    public String getDevTime() {
		return devTime;
	}

	public void setDevTime(String devTime) {
		this.devTime = devTime;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	/**
	 * Joins the four fields in a fixed order: routeID "r7", addressID 42, isVisited 1 and
	 * isDeparted 0 give "r7;42;1;0". String concatenation turns a null routeID into the text
	 * "null".
	 */
	public String getEncodedData() {
		return routeID + ENCODED_DATE_DELIMITER + addressID + ENCODED_DATE_DELIMITER + isVisited + ENCODED_DATE_DELIMITER + isDeparted;
	}
	
	@Override
	public int getPendingDataIconDrawableResourceId() {
		return isVisitedOperation
                ? R.drawable.icon_mark_destination_visited_black
                : R.drawable.icon_mark_destination_departed_black;
	}

	@Override
	public String getPendingDataDescription() {
		Context applicationContext = RouteForMeApplication.getInstance();
        // Nested choice: the outer test picks the visited or departed family, and the inner test
        // picks its positive or negative string. For example, isVisitedOperation false with
        // isDeparted 0 selects pending_data_mark_address_as_not_departed.
        int descriptionTextResourceId = isVisitedOperation
                ? isVisited == 1
                        ? R.string.pending_data_mark_address_as_visited
                        : R.string.pending_data_mark_address_as_not_visited
                : isDeparted == 1
                        ? R.string.pending_data_mark_address_as_departed
                        : R.string.pending_data_mark_address_as_not_departed;
        // The destination name and route name are passed through TextUtil.getNonNullText and fill
        // the resource string's format arguments in that order.
        return applicationContext.getString(descriptionTextResourceId,
                TextUtil.getNonNullText(destinationName),
                TextUtil.getNonNullText(routeName));
	}

	@Override
	public long getDataModificationTimestamp() {
		// Stays 0 when devTime is null or empty, so such items report a zero timestamp instead of
		// failing to parse; otherwise the parsed value is returned as is.
		long dataModificationTimestampInSeconds = 0;
        if (!TextUtils.isEmpty(devTime))
        	dataModificationTimestampInSeconds = Formatters.getUnixTimestampOfFormattedDate(devTime);

        return dataModificationTimestampInSeconds;
	}

}
