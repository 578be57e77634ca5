/*
 * Request payload naming the route to duplicate; the id is set once by the constructor and only
 * read afterwards, since there is no setter.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

public class DuplicateRouteRequestData implements AbstractRequestData {

	private static final long serialVersionUID = 2619928506514002903L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private String routeId;

    // ------------------------------------------------------
    // Constructors and signature methods
    //-------------------------------------------------------

	public DuplicateRouteRequestData(String routeId){
		// The id is stored as given; nothing here checks it for null or empty.
		this.routeId = routeId;	
	}

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

    public String getRouteId() {
		return routeId;
	}
}
