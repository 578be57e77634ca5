/*
 * An ArrayList of Address that also carries metadata for one destination: a name, an alias, a
 * destination id and a sequence number. It tracks a selected index into the list, and getItems
 * produces the entries' names in list order.
 */
package com.velteza.routeoptimizer.data;

import java.util.ArrayList;

public class AddressList extends ArrayList<Address> {
	
	private String addressName;
	
	private String alias;
	
	private int routeDestinationId;
	
	private int sequenceNumber;
	
	/**
	 * Defaults to 0, so the first entry counts as selected until the position is changed.
	 */
	private int selectedAddressPosition;
	
	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
	
	/**
	 * Returns null when the position is at or past the end. For example, size 2 with position 2
	 * gives null, and an empty list gives null at the default 0. A negative position passes the
	 * check, and get then throws IndexOutOfBoundsException.
	 */
	public Address getSelectedAddress() {
		return this.size() > selectedAddressPosition ? this.get(selectedAddressPosition) : null;
	}

	public void setSelectedAddressPosition(int selectedAddressPosition) {
		this.selectedAddressPosition = selectedAddressPosition;
	}

	public int getRouteDestinationId() {
		return routeDestinationId;
	}

	public void setRouteDestinationId(int routeDestinationId) {
		this.routeDestinationId = routeDestinationId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}



	/**
	 * Builds an array of the same length as the list, holding each stop's getName in list order.
	 */
	public String[] getItems() {
		String[] items = new String [this.size()]; 
		for(int i = 0; i < this.size(); i++) {
			items[i] = this.get(i).getName();
		}
		return items;
	}
	
}
