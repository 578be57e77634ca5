/*
 * Request payload carrying the address book contacts to add to a route.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.velteza.routeoptimizer.data.AddressBookContact;

import java.util.ArrayList;

public class AddAddressBookContactToRouteRequestData implements AbstractRequestData {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so getContacts returns non-null unless setContacts is given null.
	 */
	private ArrayList<AddressBookContact> contacts = new ArrayList<AddressBookContact>();
	

	
	public void setContacts(ArrayList<AddressBookContact> contacts) {
		this.contacts = contacts;
	}	

	public ArrayList<AddressBookContact> getContacts() {
		return contacts;
	}		
	
}
