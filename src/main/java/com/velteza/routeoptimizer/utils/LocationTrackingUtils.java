/*
 * Holds the location tracking settings as public static fields that other code reads directly.
 * They start with the general values. setLocationTrackingParameters overwrites all eight at once
 * with either the driver set or the general set, so the last call decides which set is current.
 * Driver values space updates more closely and use smaller distance and idle limits than the
 * general ones.
 */
package com.velteza.routeoptimizer.utils;

public final class LocationTrackingUtils {
	
	/**
	 * Driver set: updates no closer than 7 s, normally 10 s, and 180 s while stationary; 1 m
	 * moving and 70 m staying thresholds, 40 m between locations, and a 20 s tracking period.
	 */
	private static final long DRIVER_LOWEST_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS = 7000;
	private static final long DRIVER_STANDARD_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS = 10000;
	
	private static final long DRIVER_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS_WHEN_STAYING = 180000;
	private static final int DRIVER_MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_MOVING = 1;
	private static final int DRIVER_MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_STAYING = 70;
	private static final int DRIVER_MINIMUM_DISTANCE_BETWEEN_LOCATIONS = 40;
	
	private static final int DRIVER_DEFAULT_TRACKING_PERIOD_IN_MS = 20000;
	
	/**
	 * General set: 20 s standard and 10 s lowest update spacing, and 300 s while stationary; 100 m
	 * staying and between-location thresholds, and a 60 s tracking period.
	 */
	private static final long STANDARD_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS = 20000;
	
	private static final long LOWEST_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS = 10000;
	private static final long MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS_WHEN_STAYING = 300000;
	private static final int MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_MOVING = 1;
	private static final int MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_STAYING = 100;
	private static final int MINIMUM_DISTANCE_BETWEEN_LOCATIONS = 100;
	
	private static final int DEFAULT_TRACKING_PERIOD_IN_MS = 60000;
	
	// Current tracking parameters, set by setLocationTrackingParameters
	public static long standardMinimumTimeBetweenLocationUpdatesInMiliseconds = STANDARD_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS;
	/**
	 * Until the setter runs with a driver member type, these fields hold the general values below.
	 */
	public static long lowestMinimumTimeBetweenLocationUpdatesInMuliseconds = LOWEST_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS;
	public static long minimumTimeBetweenLocationUpdatesWhenStayingInMiliseconds = MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS_WHEN_STAYING;
	public static int minimumDistanceBetweenLocationUpdatesInMetersWhenMoving = MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_MOVING;
	public static int minimumDistanceBetweenLocationUpdatesInMetersWhenStaying = MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_STAYING;
	public static int minimumDistanceBetweenLocations = MINIMUM_DISTANCE_BETWEEN_LOCATIONS;
	public static int defaultLocationTrackingPeriodInMiliseconds = DEFAULT_TRACKING_PERIOD_IN_MS;
	
	// Maximum time without any movement
	private final static long MAX_TIME_IN_SAME_LOCATION = 180000;
	/**
	 * The driver limit is 2 minutes, against 3 minutes for other members.
	 */
	private final static long DRIVER_MAX_TIME_IN_SAME_LOCATION = 120000;
	public static long maxTimeInTheSameLocation = MAX_TIME_IN_SAME_LOCATION;
	
	public final static void setLocationTrackingParameters(final String memberType) {
		
		// Matching ignores case. Null and any other member type fall to the general set, which
		// also resets values left by an earlier driver call.
		if ("SUB_ACCOUNT_DRIVER".equalsIgnoreCase(memberType)) {
			// location tracking -
			// at least 7 seconds between fetches
			standardMinimumTimeBetweenLocationUpdatesInMiliseconds = DRIVER_STANDARD_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS;
			lowestMinimumTimeBetweenLocationUpdatesInMuliseconds = DRIVER_LOWEST_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS;
			
			minimumTimeBetweenLocationUpdatesWhenStayingInMiliseconds = DRIVER_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS_WHEN_STAYING;
			minimumDistanceBetweenLocationUpdatesInMetersWhenMoving = DRIVER_MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_MOVING;
			minimumDistanceBetweenLocationUpdatesInMetersWhenStaying = DRIVER_MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_STAYING;
			minimumDistanceBetweenLocations = DRIVER_MINIMUM_DISTANCE_BETWEEN_LOCATIONS;
			
			defaultLocationTrackingPeriodInMiliseconds = DRIVER_DEFAULT_TRACKING_PERIOD_IN_MS;
			
			maxTimeInTheSameLocation = DRIVER_MAX_TIME_IN_SAME_LOCATION;
			
			
		} else {
			// location tracking -
			// at least 10 seconds between fetches
			standardMinimumTimeBetweenLocationUpdatesInMiliseconds = STANDARD_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS;
			lowestMinimumTimeBetweenLocationUpdatesInMuliseconds = LOWEST_MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS;
			
			minimumTimeBetweenLocationUpdatesWhenStayingInMiliseconds = MINIMUM_TIME_BETWEEN_LOCATION_UPDATES_IN_MILISECONDS_WHEN_STAYING;
			minimumDistanceBetweenLocationUpdatesInMetersWhenMoving = MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_MOVING;
			minimumDistanceBetweenLocationUpdatesInMetersWhenStaying = MINIMUM_DISTANCE_BETWEEN_LOCATION_UPDATES_IN_METERS_WHEN_STAYING;
			minimumDistanceBetweenLocations = MINIMUM_DISTANCE_BETWEEN_LOCATIONS;
			
			defaultLocationTrackingPeriodInMiliseconds = DEFAULT_TRACKING_PERIOD_IN_MS;
			
			maxTimeInTheSameLocation = MAX_TIME_IN_SAME_LOCATION;
		}
	}
	
}
