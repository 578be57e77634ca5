/*
 * Stores a route line as PointF pairs with latitude in x and longitude in y, and converts them on
 * first request into GeoPoint or LatLng lists, caching each result.
 */
package com.velteza.routeoptimizer.data;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class Path {
	
	/** Points with latitude in x and longitude in y */
	ArrayList<PointF> pointsList = new ArrayList<PointF>();
	
	/** List of geopoints corresponding to the points list data */
	ArrayList<GeoPoint> geoPoints;
	
	/** List of LatLng corresponding to the points list data */
	ArrayList<LatLng> LatLngs;
	
	Point startPoint;
	
	Point endPoint;
	
	boolean flagOptimized;
	
	public void addPoint(PointF point){
		pointsList.add(point);
	}
	
	/**
	 * Once this list exists, getLatLngPoints returns it as is and ignores pointsList.
	 */
	public void addLatLng(LatLng point){
		if (LatLngs == null){
			LatLngs = new ArrayList<LatLng>();
		}
		LatLngs.add(point);
	}
	
	public ArrayList<PointF> getPoints(){
		return pointsList;
	}
	
	public ArrayList<GeoPoint> getGeoPoints(){
		// The cached lists are not rebuilt when addPoint is called later, so all points should be
		// added before the first request.
		if (geoPoints != null){
			return geoPoints;
		}
		else {
			geoPoints = new ArrayList<GeoPoint>();
			for(int i=0; i<pointsList.size(); i++){
				// Degrees are multiplied by 1E6 and truncated to int microdegrees, for example
				// 12.5 becomes 12500000.
				GeoPoint point = new GeoPoint((int)(pointsList.get(i).x*1E6), (int)(pointsList.get(i).y*1E6));
				geoPoints.add(point);
			}
			return geoPoints;	
		}
	}

	public ArrayList<LatLng> getLatLngPoints() {
		if (LatLngs != null) {
			return LatLngs;
		} else {
			LatLngs = new ArrayList<LatLng>();
			for (int i = 0; i < pointsList.size(); i++) {
				LatLng lat = new LatLng(pointsList.get(i).x,
						pointsList.get(i).y);
				LatLngs.add(lat);
			}
			return LatLngs;
		}
	}

}
