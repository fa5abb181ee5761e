/*
 * Describes a Wi-Fi network to configure: its SSID, pre-shared key or password, CA and private
 * certificate bodies, hidden and auto-join flags, and ids linking it to a configuration, a profile
 * and a command request. networkId starts at -1, and isInstalled is true for any other value, so
 * setting the id back to -1 marks the network as not installed again.
 */
package com.lorretec.mobile.models;

public final class WifiNetwork {
    /**
     * All string fields start null, unlike networkId, which has an explicit default.
     */
    private String caCertificateBody;
    private int configurationId;
    private boolean autoJoin;
    private boolean hiddenSsid;
    private String password;
    private String preSharedKey;
    private String privateCertificateBody;
    /**
     * -1 is the marker that isInstalled checks; any other value, including 0, counts as installed.
     */
    private int networkId = -1;
    private String ssid;
    private int wifiProfileId;
    /**
     * A long, unlike the int ids next to it.
     */
    private long commandRequestId;


    public String getCaCertificateBody() {
        return caCertificateBody;
    }


    public long getCommandRequestId() {
        return commandRequestId;
    }


    public int getConfigurationId() {
        return configurationId;
    }


    public int getNetworkId() {
        return networkId;
    }


    public String getPassword() {
        return password;
    }


    public String getPreSharedKey() {
        return preSharedKey;
    }


    public String getPrivateCertificateBody() {
        return privateCertificateBody;
    }


    public String getSsid() {
        return ssid;
    }


    public int getWifiProfileId() {
        return wifiProfileId;
    }


    public boolean isAutoJoin() {
        return autoJoin;
    }


    public boolean isHiddenSsid() {
        return hiddenSsid;
    }


    /**
     * True for every id except -1, so 0 and other negatives such as -2 also report as installed.
     */
    public boolean isInstalled() {
        return networkId != -1;
    }


    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
    }


    public void setCaCertificateBody(String caCertificateBody) {
        this.caCertificateBody = caCertificateBody;
    }


    public void setCommandRequestId(long commandRequestId) {
        this.commandRequestId = commandRequestId;
    }


    public void setConfigurationId(int configurationId) {
        this.configurationId = configurationId;
    }


    public void setHiddenSsid(boolean hiddenSsid) {
        this.hiddenSsid = hiddenSsid;
    }


    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    public void setPreSharedKey(String preSharedKey) {
        this.preSharedKey = preSharedKey;
    }


    public void setPrivateCertificateBody(String privateCertificateBody) {
        this.privateCertificateBody = privateCertificateBody;
    }


    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    public void setWifiProfileId(int wifiProfileId) {
        this.wifiProfileId = wifiProfileId;
    }
}
