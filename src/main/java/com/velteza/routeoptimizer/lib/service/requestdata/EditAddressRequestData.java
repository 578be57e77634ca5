/*
 * Request payload for editing one destination on a route: its id, route, name and alias,
 * coordinates, priority and a time value, each with plain accessors. The numeric fields start at
 * zero, so a latitude and longitude that were never set read as 0.0, not as missing.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class EditAddressRequestData implements AbstractRequestData {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The destination has a numeric id while the route has a string id.
	 */
	private long destinationId;
	
	private String routeId;
	private String destinationName;
	private String destinationAlias;
	
	private double lat;
	private double lng;
	private String priority;
	/**
	 * A plain long with no unit fixed in this class; setDestinationTime and getDestinationTime
	 * store and return it unchanged.
	 */
	private long destinationTime;

	
	
	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}
	
	public void setDestinationAlias(String destinationAlias) {
		this.destinationAlias = destinationAlias;
	}	
	
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}	
	
	public void setDestinationId(long destinationId) {
		this.destinationId = destinationId;
	}	

    public void setDestinationTime(long time) {
        this.destinationTime = time;
    }

    public long getDestinationTime() {
        return destinationTime;
    }
	
	public String getDestinationName() {
		return destinationName;
	}
	
	public String getDestinationAlias() {
		return destinationAlias;
	}
	
	public String getRouteId() {
		return routeId;
	}	
	 
	public long getDestinationId() {
		return destinationId;
	}
	
	public double getLat() {
		return lat;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public double getLng() {
		return lng;
	}
	
	public void setLng(double lng) {
		this.lng = lng;
	}	
	
	public String getPriority() {
		return priority;
	}	
	
	public void setPriority(String priority) {
		this.priority = priority;
	}		
	
	
}
