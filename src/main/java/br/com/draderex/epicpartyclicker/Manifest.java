package br.com.draderex.epicpartyclicker;

/**
 * The permission name is the app package plus ".permission.C2D_MESSAGE", so it has to change with
 * the package.
 */
public final class Manifest {
  public static final class permission {

    /**
     * Permission to use for receiving push messages from Google Cloud Messaging Service.
     */
    public static final String C2D_MESSAGE = "br.com.draderex.epicpartyclicker.permission.C2D_MESSAGE";
  }
}
