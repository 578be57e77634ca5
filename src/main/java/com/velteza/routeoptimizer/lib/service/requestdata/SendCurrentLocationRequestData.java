/*
 * Carries one device location report for a route: course, latitude, longitude, speed, accuracy,
 * altitude, a timestamp string and a table id. All fields are plain values with paired accessors
 * and no checks, so any numeric range or timestamp format comes from the code that fills them.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class SendCurrentLocationRequestData implements AbstractRequestData
{

	private static final long serialVersionUID = -4442147226579785031L;
	
	private String routeID;
	private long tableID;
	/**
	 * Primitive doubles default to 0.0, so a field that is never set cannot be told apart from a
	 * real reading of zero.
	 */
	private double devCourse, devLat, devLon, devSpeed;
	/**
	 * Kept as text. Nothing here parses or checks it.
	 */
	private String timestamp;
	private double accuracy, altitude;

	public String getRouteID() {
		return routeID;
	}

	public void setRouteID(String routeID) {
		this.routeID = routeID;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public double getDevCourse() {
		return devCourse;
	}

	public void setDevCourse(double devCourse) {
		this.devCourse = devCourse;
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

	public void setTableID(long tableID) {
		this.tableID = tableID;
	}

	public long getTableID() {
		return tableID;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

}
