/*
 * Holds the parameters for moving one address inside a route. These are the route id, the source
 * and target destination ids, their sequence numbers, and whether the moved entry is the departure
 * address.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class MoveAddressRequestData implements AbstractRequestData {

	private static final long serialVersionUID = -1799976745656702395L;

	public String getRouteID() {
		return routeID;
	}

	public void setRouteID(String routeID) {
		this.routeID = routeID;
	}

	public boolean isDepartureAddressMoved() {
		return isDepartureAddressMoved;
	}

	/**
	 * The setter's name differs from the getter's, but both use the single field
	 * isDepartureAddressMoved.
	 */
	public void setDepartureAddress(boolean isDepartureAddress) {
		this.isDepartureAddressMoved = isDepartureAddress;
	}

	public String getFromDestinationID() {
		return fromDestinationID;
	}

	public void setFromDestinationID(String fromDestinationID) {
		this.fromDestinationID = fromDestinationID;
	}

	public String getToDestinationID() {
		return toDestinationID;
	}

	public void setToDestinationID(String toDestinationID) {
		this.toDestinationID = toDestinationID;
	}

	public int getFromSequenceNumber() {
		return fromSequenceNumber;
	}

	public void setFromSequenceNumber(int fromSequenceNumber) {
		this.fromSequenceNumber = fromSequenceNumber;
	}

	public int getToSequenceNumber() {
		return toSequenceNumber;
	}

	public void setToSequenceNumber(int toSequenceNumber) {
		this.toSequenceNumber = toSequenceNumber;
	}

	/**
	 * Declared after the accessors. Until a setter is called, the ids stay null, the flag stays
	 * false and both sequence numbers stay 0.
	 */
	private String routeID;
	private boolean isDepartureAddressMoved;
	private String fromDestinationID;
	private String toDestinationID;
	private int fromSequenceNumber;
	private int toSequenceNumber;

}
