/*
 * Holds one app's permission grant as a package name, a permission id and an integer grant state,
 * set and read through plain accessors.
 */
package com.lorretec.mobile.models;

public final class AppPermission {
    /**
     * Starts as an empty string, while permissionId has no default and stays null until it is set.
     */
    private String packageName = "";
    private String permissionId;
    private int grantState;

    public int getGrantState() {
        return grantState;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setGrantState(int grantState) {
        this.grantState = grantState;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }
}
