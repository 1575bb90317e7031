/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package br.com.solvovia.brainfeed;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="br.com.solvovia.brainfeed.permission.C2D_MESSAGE";
  }
}
