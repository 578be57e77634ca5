/*
 * Holds one step of turn-by-turn directions: a name and maneuver, a distance in two units picked
 * by getDistance(boolean), a travel mode, time, segment distance, and flags for title rows and
 * arrival. Gson fills name, time and segment_distance from JSON; other fields come through the
 * constructor or setters. Some setter pairs write the same field: setTitle and setIsTitle,
 * setTravelMode and setTravelType, setArrived and setArriving.
 */
package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;
import com.velteza.routeoptimizer.utils.AppUtils;

public class Direction
{
	@SerializedName("name")
	private String name = "";

	private boolean isTitle;
	private Float distance_km;
	private Float distance;
	private int travelMode;
	private String maneuver = "";
	private String travelName;
	
	/**
	 * Filled by Gson from the JSON key "time", or through either setTravelTime overload.
	 */
	@SerializedName("time")
	private long travelTime;
	
	private boolean isArrived = false;
	@SerializedName("segment_distance")
	private float travelDistance;

	/**
	 * Null name and maneuver become empty strings, so getters return non-null text for objects
	 * built here; travel time and segment distance stay 0 until set.
	 */
	public Direction(String name, Float distance, Float distance_km,
			int travelMode, String maneuver)
	{
		if (maneuver == null)
		{
			maneuver = "";
		}
		
		if (name == null){
			name = "";
		}

		this.name = name;
		this.distance = distance;
		this.distance_km = distance_km;
		this.travelMode = travelMode;
		this.maneuver = maneuver;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTitle(boolean isTitle)
	{
		this.isTitle = isTitle;

	}

	public void setArrived(boolean isArrived)
	{
		this.isArrived = isArrived;
	}

	public void setManeuver(String maneuver)
	{
		this.maneuver = maneuver;
	}

	public void setTravelMode(int travelMode)
	{
		this.travelMode = travelMode;
	}

	public Float getDistance()
	{
		return distance;
	}

	public void setDistance(Float distance)
	{
		this.distance = distance;
	}

	public Float getDistance_km()
	{
		return distance_km;
	}

	public void setDistance_km(Float distance_km)
	{
		this.distance_km = distance_km;
	}

	public String getName()
	{
		return name;
	}

	public int getTravelMode()
	{
		return travelMode;
	}

	/**
	 * Both Float fields should be set before this is called, since the chosen one is unboxed to a
	 * primitive float.
	 */
	public float getDistance(boolean isMetric)
	{
		return isMetric ? distance_km : distance;
	}

	public String getManeuver()
	{
		return maneuver;
	}

	public void setIsTitle(boolean b)
	{
		isTitle = b;

	}

	public void setTravelName(String string)
	{
		travelName = string;
		
	}

	public void setTravelTime(long time)
	{
		travelTime = time;
		
	}
	
	public void setTravelType(int i){
		travelMode = i;
	}
	
	public void setArriving(boolean b){
		isArrived = b;
	}
	
	/**
	 * The text is converted by AppUtils.parseTimeToLong, so the stored value is in whatever unit
	 * that method returns.
	 */
	public void setTravelTime(String time){
		travelTime = AppUtils.parseTimeToLong(time);
		System.out.println("Time: " + travelTime);
	}
	
	public void setTravelDistance(float m){
		travelDistance = m;
	}

	public boolean isTitle()
	{
		return isTitle;
	}

	public String getTravelName()
	{
		return travelName;
	}

	public long getTravelTime()
	{
		return travelTime;
	}

	public float getTravelDistance()
	{
		return travelDistance;
	}

	public boolean isArrived()
	{
		return isArrived;
	}

}
