/*
 * Holds two permission name strings as constants inside a nested permission class.
 */
package de.meldalio.tanken;

public final class Manifest { 
      
  public static final class permission { 
    public static final String C2D_MESSAGE="de.meldalio.tanken.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="de.meldalio.tanken.permission.MAPS_RECEIVE";
  }
}
