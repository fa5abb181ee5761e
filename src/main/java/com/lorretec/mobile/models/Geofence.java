package com.lorretec.mobile.models;

/**
 * A circular region from a configuration command, stored in the Geofence table.
 */
public final class Geofence {
    private int geofenceId;
    private double latitude;
    private double longitude;
    private float radius;


    public int getGeofenceId() {
        return geofenceId;
    }


    /**
     * The id as the request id of the Play services geofence.
     */
    public String getGeoFenceIdStr() {
        return String.valueOf(geofenceId);
    }


    public double getLatitude() {
        return latitude;
    }


    public double getLongitude() {
        return longitude;
    }


    public float getRadius() {
        return radius;
    }


    public void setGeofenceId(int geofenceId) {
        this.geofenceId = geofenceId;
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public void setRadius(float radius) {
        this.radius = radius;
    }
}
