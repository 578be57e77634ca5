package com.velteza.routeoptimizer.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.lib.service.responsedata.FindRouteByIdResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.ProblemsData;
import com.velteza.routeoptimizer.ui.fragments.MapFragment;
import com.velteza.routeoptimizer.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the current route and current address. There is one instance, created on
 * the first getInstance call.
 */
public class DataProvider {
	
	private final String TAG = DataProvider.class.getSimpleName();
	
	private Route currentRoute;
	private Address currentAddress;
	private static String error = "";
	public static final String SESSION_API_KEY = "YOUR_SESSION_API_KEY";
	public static final String OPTIMIZATION_API_KEY = "YOUR_OPTIMIZATION_API_KEY";
	
	
    public static final String PREFERENCE_LOCKLAST =  "locklast";
    public static final String PREFERENCE_ROUNDTRIP =  "roundtrip";
    public static final String PREFERENCE_OPTIMIZATION =  "optimization";
    
    public static Address currentDestination = null;
    
    /**set flag to true if aplication is downloading route from db**/
    private boolean isCurrentRouteReloading = false;
	
	// Singleton stuff
    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class once, on first access. So the constructor, and the
         * reload thread it starts, runs once.
         */
        public static final DataProvider INSTANCE = new DataProvider();
    }
    
    public static DataProvider getInstance(){
    	return SingletonHolder.INSTANCE;
    }

	/**
	 * Starts with an empty Route so getCurrentRoute returns non-null before the background load
	 * finishes.
	 */
	private DataProvider() {
        Log.v(TAG, "DataProvider created");
        
        isCurrentRouteReloading = false;
        
        currentRoute = new Route();
        reloadCurrentRouteFromDB();
    }
	
	
    /**
     * If the DB returns null, the previous route is kept. The map's current address position is
     * reset to -1 in either case.
     */
    public void loadCurrentRoute(DBAdapter dbAdapter){
    	Route route = dbAdapter.getCurrentRoute();
    	if (route != null)
    	{
    		currentRoute = route;
    	}
    	MapFragment.setCurrentAdressPosition(-1);
    	
    	
    }
    
    /**
     * Favorite routes are not written back. The route is still reloaded from the DB afterwards, so
     * currentRoute may be replaced by the stored copy.
     */
    public void saveCurrentRoute(DBAdapter dbAdapter)
    {
    	if (currentRoute != null){
    		if(!currentRoute.isFavorite()){
    			dbAdapter.saveCurrentRoute(currentRoute);
    		}
    		loadCurrentRoute(dbAdapter);
    	}
    }
    
    public String getError(){
    	return error;
	}
	
    public void setCurrentRoute(Route route){
    	currentRoute = route;
    }

    /**
     * Stores the route the server sent for the current route (matched by its route id) and makes
     * it the current route. Nothing changes when the response holds no route.
     */
    public void updateCurrentRoute(FindRouteByIdResponseData data, Context context) {
    	if (data.getRoute() != null) {
    		storeAsCurrentRoute(data.getRoute(), context);
    	}
    }

    /**
     * Stores a route from the server with its path and directions (a route already stored under
     * its route id is replaced), marks it as the only current route and reloads it from the DB,
     * so its stops carry their local ids.
     */
    void storeAsCurrentRoute(Route route, Context context) {
    	DBAdapter dbAdapter = DBAdapter.getInstance(context);
    	long tableId = dbAdapter.addOrUpdateRoute(route);
    	route.setTableId(tableId);
    	if (route.getRoutePath() != null) {
    		dbAdapter.addPointsWithTransactions(tableId, context, route.getRoutePath().getLatLngPoints());
    	}
    	dbAdapter.saveDirections(tableId, route.getAllDirections());
    	route.setCurrent(true);
    	currentRoute = route;
    	dbAdapter.saveCurrentRoute(route);
    	loadCurrentRoute(dbAdapter);
    }

    /**
     * Takes over the first route of an optimization reply: its stops, route id, problem id,
     * distance and timestamp, in memory and in the DB.
     */
    public void updateCurrentRoute(ProblemsData data) {
    	data.updateCurrentRoute();
    }

    /**
     * The geofences of the current route: one around each stop, of the route's geofence size.
     * A route without a geofence size has none. Safe to call off the UI thread.
     */
    public List<UserGeofence> getUserGeofencesAsyncList() {
    	List<UserGeofence> geofenceList = new ArrayList<UserGeofence>();
    	Route route = currentRoute;
    	if (route != null && route.getAddresses() != null && route.getGeofencePolygonSize() > 0) {
    		for (Address address : new ArrayList<Address>(route.getAddresses())) {
    			geofenceList.add(new UserGeofence(address, route.getGeofencePolygonSize()));
    		}
    	}
    	return geofenceList;
    }
    
    public Route getCurrentRoute() {
    	return currentRoute;
    }
    
    public Address getCurrentAddress(){
    	return this.currentAddress;
    }
	
    /**
     * Check whether a current route exists.
     * @return true if current route has a route id or a table id
     */
    public boolean currentRouteExisits(){
    	// An empty route id counts as missing here, and any table id of 0 or more counts as
    	// present.
    	return this.currentRoute != null && (!TextUtils.isEmpty(this.currentRoute.getRouteId()) || this.currentRoute.getTableId() > -1);
    }
    
    
    /**
     * Check if current route is optimized.
     * @return true if current route is optimized.
     */
    public boolean isCurrentRouteSynced(){
    	return this.currentRoute != null && this.currentRoute.isOptimized();
    }
    
    
    public void setCurrentAddress(Address address) {
    	this.currentAddress = address;
	}
    
    public boolean isThereAnyCurrentRoute(){
    	// Unlike currentRouteExisits, any non-null route id counts, even an empty one. Only a
    	// table id of exactly -1 means none.
    	return currentRoute != null && (currentRoute.getRouteId() != null || currentRoute.getTableId() != -1);
    }
    
    /**
     * Runs on a new thread, and a null address is ignored. The address is added before the least
     * recent destinations are trimmed.
     */
    public void addAddressToRecents(final Address address, final Context context){
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (address != null){
					DBAdapter.getInstance(context).addToRecents(address);
			        DBAdapter.getInstance(context).deleteLeastRecentDestinations();
				}
			}
		});
    	thread.start();
        
    }
    

    /**
     * Start thread which will load addresses from current route.
     */
    public void reloadCurrentRouteFromDB() {
    	// While an earlier reload is still running, the flag makes this call return without
    	// starting another one.
    	if (!this.isCurrentRouteReloading){
    		this.isCurrentRouteReloading = true;
    		Thread reloadThread = new Thread(new Runnable() {
    			public void run() {
    				// If this runs while the constructor is executing, getInstance blocks until
    				// holder initialization completes. The load therefore runs on the fully built
    				// instance.
    				DataProvider.getInstance().loadCurrentRoute(DBAdapter.getInstance(RouteForMeApplication.getInstance()));
    				isCurrentRouteReloading = false;
    			}
    		});
    		reloadThread.start();
    	}
    }

    
    /**
     * Helper method for storing custom data of an address in db.
     * @param addressID Id of address to update.
     * @param customDataJson Json represetation of custom data fields.
     */
    public void updateCustomDataForAddress(final long addressID, final String customDataJson){
    	Thread updateCustomDataThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// If several addresses share the id, the last match is used. Neither the DB nor
				// the in-memory address is updated when the id is absent from the current route.
				List<Address> addressList = currentRoute.getAddresses();
				
				Address addressToUpdate = null;
				
				for (Address address : addressList) {
					if (address.getAddressID() == addressID){
						addressToUpdate = address;
					}
				}
				
				if (addressToUpdate != null) {
					DBAdapter.getInstance(RouteForMeApplication.getInstance()).updateAddressCustomData(addressID, customDataJson);
					addressToUpdate.setCustomFields(customDataJson);
					Log.d(TAG, "Address " + addressToUpdate.getName() + " updated with new custom data");
				}
			}
		});
    	updateCustomDataThread.start();
    }
    
	/**
	 * <p>Return the name of the current route for displaying in view.</p>
	 * @return non-<code>null</code> name of the corresponding route;
	 * empty string if the name is <code>null</code>, or the route
	 * itself is <code>null</code>
	 */
	public String getCurrentRouteName()
	{
		return TextUtil.getNonNullText(currentRoute != null ? currentRoute.getRouteName() : null);
	}
}
