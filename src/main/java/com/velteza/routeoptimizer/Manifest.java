/*
 * Holds permission name strings as constants in a nested permission class for lookup elsewhere.
 */
package com.velteza.routeoptimizer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "my_app_package.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.velteza.routeoptimizer.permission.MAPS_RECEIVE";
  }
}
