package com.prinobex;

/**
 * Android permission names kept as string constants for use in code.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Allows access to the camera device.
     */
    public static final String CAMERA = "android.permission.CAMERA";
  }
}
