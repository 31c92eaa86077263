/*
 * Holds the two custom permission name strings as constants, grouped in a nested permission class.
 */
package com.valrimex.co;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.valrimex.co.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.valrimex.co.permission.MAPS_RECEIVE";
  }
}
