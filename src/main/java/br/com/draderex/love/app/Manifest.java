/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package br.com.draderex.love.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.draderex.epicpartyclicker.permission.C2D_MESSAGE";
  }
}
