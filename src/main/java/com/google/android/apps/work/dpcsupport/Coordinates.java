package com.google.android.apps.work.dpcsupport;

/**
 * Latitude and longitude coordinates. Create one using the
 * {@link Builder}.
 */
public class Coordinates {
  /** The latitude coordinate in degrees * 1E6. */
  public final int latitudeE6;

  /** The longitude coordinate in degrees * 1E6. */
  public final int longitudeE6;

  private Coordinates(int latitudeE6, int longitudeE6) {
    this.latitudeE6 = latitudeE6;
    this.longitudeE6 = longitudeE6;
  }

  /** A {@link Coordinates} builder with fixed default coordinates. */
  public static class Builder {
    /**
     * 12685000 is 12.685 degrees and 80841900 is 80.8419 degrees. With no setters, build() always
     * returns these values.
     */
    private int latitudeE6 = 12685000;
    private int longitudeE6 = 80841900;

    public Coordinates build() {
      return new Coordinates(latitudeE6, longitudeE6);
    }
  }
}
