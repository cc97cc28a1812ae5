package com.example.zxing.camera.open;

/**
 * Represents a physical camera on Android hardware. Not all Android hardware has a back-facing
 * camera.
 */
public enum CameraFacing {

    /**
     * Facing the back of the device.
     */
    BACK,

    /**
     * Facing the front of the device (i.e., the user).
     */
    FRONT
}
