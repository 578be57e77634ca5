/*
 * Holds one optimization-problem response: its id, state, parameters, routes, optimized addresses,
 * links and any extra properties. After the object is filled, updateCurrentRoute copies the first
 * returned route into the app's current route and stores its timestamp and distance through
 * DBAdapter. getRouteList instead converts every returned route into a separate Route. The list
 * fields start empty, so their getters return non-null lists unless a setter has been given null.
 */
package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.responsedata.AbstractResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("CanBeFinal")
public class ProblemsData implements AbstractResponseData {
    /**
     * Fixed so that instances serialized under this class stay readable as long as the fields keep
     * compatible types.
     */
    private static final long serialVersionUID = 1691960634405418599L;
    private String optimization_problem_id;

    /**
     * Element type is left as Object, so callers must inspect or cast each entry themselves.
     */
    private List<Object> user_errors = new ArrayList<Object>();

    private Long state;
    private Parameters parameters;
    private Boolean sent_to_background;
    private List<OptimizationProblemRoute> routes = new ArrayList<OptimizationProblemRoute>();


    private List<OptimizedAddress> optimizedAddresses = new ArrayList<OptimizedAddress>();
    private Links links;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public ProblemsData() {
    }

    /**
     * @return The optimization_problem_id
     */
    public String getOptimization_problem_id() {
        return optimization_problem_id;
    }

    /**
     * @param optimization_problem_id The optimization_problem_id
     */
    public void setOptimization_problem_id(String optimization_problem_id) {
        this.optimization_problem_id = optimization_problem_id;
    }

    /**
     * @return The user_errors
     */
    public List<Object> getUser_errors() {
        return user_errors;
    }

    /**
     * @param user_errors The user_errors
     */
    public void setUser_errors(List<Object> user_errors) {
        this.user_errors = user_errors;
    }

    /**
     * @return The state
     */
    public Long getState() {
        return state;
    }

    /**
     * @param state The state
     */
    public void setState(Long state) {
        this.state = state;
    }
    /**
     * @return The parameters
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * @param parameters The parameters
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * @return The sent_to_background
     */
    public Boolean getSent_to_background() {
        return sent_to_background;
    }

    /**
     * @param sent_to_background The sent_to_background
     */
    public void setSent_to_background(Boolean sent_to_background) {
        this.sent_to_background = sent_to_background;
    }

    /**
     * @return The routes
     */
    public List<OptimizationProblemRoute> getRoutes() {
        return routes;
    }

    /**
     * @param routes The routes
     */
    public void setRoutes(List<OptimizationProblemRoute> routes) {
        this.routes = routes;
    }

    /**
     * @return The optimizedAddresses
     */
    public List<OptimizedAddress> getOptimizedAddresses() {
        return optimizedAddresses;
    }

    /**
     * @param optimizedAddresses The optimizedAddresses
     */
    public void setOptimizedAddresses(List<OptimizedAddress> optimizedAddresses) {
        this.optimizedAddresses = optimizedAddresses;
    }

    /**
     * @return The links
     */
    public Links getLinks() {
        return links;
    }

    /**
     * @param links The links
     */
    public void setLinks(Links links) {
        this.links = links;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Only the route at index 0 is applied; any further routes in the list are ignored here, and
     * nothing happens when routes is null or empty. It assumes DataProvider holds a current route,
     * since a null one would throw on the first setter. The in-memory fields are set first, then
     * the row keyed by route.getTableId() gets the created timestamp and distance, and the route
     * is flagged as optimized last.
     */
    public void updateCurrentRoute() {
        if (routes != null && routes.size() > 0) {

            final Route route = DataProvider.getInstance().getCurrentRoute();
            OptimizationProblemRoute optimizationProblemRoute = getRoutes().get(0);
            ArrayList<Address> optimizedAddresses;
            // The converted address list replaces the current route's addresses as a whole rather
            // than being merged into them.
            optimizedAddresses = optimizationProblemRoute.convertInfoToAddresses();

            route.setAddreses(optimizedAddresses);
            route.setRouteId(optimizationProblemRoute.getRoute_id());
            route.setProblemID(optimizationProblemRoute.getOptimization_problem_id());
            // A missing trip distance becomes 0: a null getTrip_distance() gives the route
            // distance 0 and also stores 0 in the table below, so memory and database agree.
            route.setDistance(optimizationProblemRoute.getTrip_distance() != null ?
                    optimizationProblemRoute.getTrip_distance() : 0);

            DBAdapter.getInstance( RouteForMeApplication.getInstance()).
                updateRouteTimestamp(route.getTableId(),
                                optimizationProblemRoute.getCreated_timestamp());
            DBAdapter.getInstance( RouteForMeApplication.getInstance()).
                updateRouteDistance(route.getTableId(),
                                optimizationProblemRoute.getTrip_distance() != null ?
                                        optimizationProblemRoute.getTrip_distance() : 0);
            route.setOptimization(true);

        }

    }

    /**
     * Builds a new list with one Route per entry, in the same order as routes. Unlike
     * updateCurrentRoute there is no null check, so after setRoutes(null) the loop throws.
     */
    public List<Route> getRouteList() {
        List<Route> routeList = new ArrayList<Route>();
        for (OptimizationProblemRoute route : routes) {
            routeList.add(route.toRoute());
        }
        return routeList;
    }

}
