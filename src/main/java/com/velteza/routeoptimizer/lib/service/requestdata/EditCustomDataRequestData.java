/*
 * Request payload for changing a destination's custom data, which also appears as an entry in the
 * pending data list. It holds the custom data both as a map and as a JSON string, plus a local
 * table id and a device time. For display, getPendingDataDescription fills a string resource with
 * the destination and route names, and getDataModificationTimestamp returns the device time.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import android.content.Context;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.PendingDataItem;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.util.Map;

public class EditCustomDataRequestData implements AbstractRequestData, PendingDataItem {

    // ------------------------------------------------------
    // Private static const members
    //-------------------------------------------------------

    private static final long serialVersionUID = 1L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private String routeId;
    private long destinationId;

    /**
     * The map and customDataJson are set separately; setting one does not update the other.
     */
    private Map<String, String> customDataMap;
    private String customDataJson;

    /**
     * Local row id; unlike the transient id in AddCustomActivityRequestData, it is written when
     * the object is Java-serialized.
     */
    private int customDataTableId;
    /**
     * Returned as the pending item's modification timestamp, so it reads 0 if never set.
     */
    private long localDeviceTime;

    /**
     * Used only in the pending description, where both names go through TextUtil.getNonNullText
     * before formatting.
     */
    private String routeName;
    private String destinationName;

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setDestinationId(long destinationId) {
		this.destinationId = destinationId;
	}

	public String getRouteId() {
		return routeId;
	}

	public long getDestinationId() {
		return destinationId;
	}

	public Map<String, String> getCustomDataMap() {
		return customDataMap;
	}

	public void setCustomDataMap(Map<String, String> customDataMap) {
		this.customDataMap = customDataMap;
	}

	public String getCustomDataJson() {
		return customDataJson;
	}

	public void setCustomDataJson(String customDataJson) {
		this.customDataJson = customDataJson;
	}

    public int getCustomDataTableId() {
        return customDataTableId;
    }

    public void setCustomDataTableId(int customDataTableId) {
        this.customDataTableId = customDataTableId;
    }

    public long getLocalDeviceTime() {
        return localDeviceTime;
    }

    public void setLocalDeviceTime(long localDeviceTime) {
        this.localDeviceTime = localDeviceTime;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    // ------------------------------------------------------
    // Implementation of PendingDataItem interface
    //-------------------------------------------------------

    @Override
    public int getPendingDataIconDrawableResourceId() {
        return R.drawable.icon_update_destinations_black;
    }

    /**
     * Builds the text at each call through the application context, putting the destination name
     * first and the route name second into pending_data_edit_custom_data.
     */
    @Override
    public String getPendingDataDescription() {
        //Getting the current Application Context
        final Context applicationContext = RouteForMeApplication.getInstance();

        //Getting the data elements
        return applicationContext.getString(
                R.string.pending_data_edit_custom_data,
                TextUtil.getNonNullText(destinationName),
                TextUtil.getNonNullText(routeName));
    }

    @Override
    public long getDataModificationTimestamp() {
        return localDeviceTime;
    }
}
