package com.google.android.apps.work.dpcsupport;

/**
 * The Play Services and Play Store versions that provisioning asks for. Create one using the
 * {@link Builder}.
 */
public class ProvisioningParams {
  /** The Play Services version that Play Services is updated to when it is older. */
  public final int preferredPlayServicesVersion;

  /** The Play Store version that the Play Store is updated to when it is older. */
  public final int preferredPlayStoreVersion;

  private ProvisioningParams(int preferredPlayServicesVersion, int preferredPlayStoreVersion) {
    this.preferredPlayServicesVersion = preferredPlayServicesVersion;
    this.preferredPlayStoreVersion = preferredPlayStoreVersion;
  }

  /** A {@link ProvisioningParams} builder with fixed default versions. */
  public static class Builder {
    /**
     * Play Services 12685000 and Play Store 80841900. With no setters, build() always returns
     * these values.
     */
    private int preferredPlayServicesVersion = 12685000;
    private int preferredPlayStoreVersion = 80841900;

    public ProvisioningParams build() {
      return new ProvisioningParams(preferredPlayServicesVersion, preferredPlayStoreVersion);
    }
  }
}
