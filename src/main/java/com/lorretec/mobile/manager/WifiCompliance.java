/*
 * Keeps the device's Wi-Fi configurations in step with a locally stored list of networks, and
 * reports how many of them are present. checkCompliance loads the stored networks and matches each
 * against the device's configured networks by quoted SSID and hidden flag, which refreshes its
 * network ID. It then counts the matches, and the text methods turn that count into UI strings.
 * When the user accepts the fix dialog, a background task installs each stored network still
 * missing and posts a RefreshComplianceEvent. Installing builds a WifiConfiguration, optionally
 * with an EAP-TLS enterprise config made from Base64 certificate data, then adds or updates it and
 * records the result in the repository.
 */
package com.lorretec.mobile.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.ComplianceProvider;
import com.lorretec.mobile.database.WifiNetworkRepository;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.models.WifiNetwork;
import com.lorretec.mobile.util.BackgroundTask;
import com.lorretec.mobile.util.Log;
import com.lorretec.mobile.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class to manage wireless networks and certificates.
 */
public final class WifiCompliance implements ComplianceProvider {
    /**
     * Created lazily by getInstance and then shared by the fix dialog's background task and any
     * other caller.
     */
    private static WifiCompliance instance;
    /**
     * Obtained once from the application context; every device-side read and write in this class
     * goes through it.
     */
    private final WifiManager wifiManager;

    private WifiCompliance() {
        Context context = MdmApplication.getContext().getApplicationContext();
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Pushes one network to the device. If the network already carries a network ID, the existing
     * configuration is updated under that ID; otherwise a new one is added. The ID returned by
     * WifiManager is stored on the network before isInstalled is checked, so that check reflects
     * this call's outcome, and only a success is written to the repository.
     */
    private boolean addOrUpdateNetwork(WifiNetwork network) {
        WifiEnterpriseConfig enterpriseConfig = buildEnterpriseConfig(network);
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = quoteSsid(network.getSsid());
        // quoteSsid is reused for the key, so a blank key becomes null and a key such as secret123
        // is sent wrapped in double quotes.
        configuration.preSharedKey = quoteSsid(network.getPreSharedKey());
        configuration.hiddenSSID = network.isHiddenSsid();
        // Only non-null when a CA certificate was supplied; both EAP and 802.1X key management are
        // then allowed.
        if (enterpriseConfig != null) {
            Log.debug("Adding enterprise configuration");
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            configuration.enterpriseConfig = enterpriseConfig;
        }
        int networkId;
        if (network.isInstalled()) {
            Log.info("Updating network %s...", network.getSsid());
            configuration.networkId = network.getNetworkId();
            networkId = wifiManager.updateNetwork(configuration);
        } else {
            Log.info("Adding network %s...", network.getSsid());
            networkId = wifiManager.addNetwork(configuration);
        }
        network.setNetworkId(networkId);
        if (!network.isInstalled()) {
            Log.warning("Failed to add/update network %s", network.getSsid());
            return false;
        }
        WifiNetworkRepository.getInstance().insert(network);
        return true;
    }

    /**
     * Each stored network's ID is first refreshed from the device, so networks already configured
     * there are skipped and only missing ones are installed; nothing happens while Wi-Fi is off.
     */
    private void installMissingNetworks() {
        if (wifiManager.isWifiEnabled()) {
            for (WifiNetwork network : loadNetworks()) {
                syncNetworkId(network);
                if (!network.isInstalled()) {
                    installNetwork(network);
                }
            }
        }
    }

    /**
     * Returns the repository's list sorted by SSID ignoring case, so beta, Alpha becomes Alpha,
     * beta; a null list from the repository is returned as null.
     */
    private Collection<WifiNetwork> loadNetworks() {
        List<WifiNetwork> networks = WifiNetworkRepository.getInstance().loadNetworks();
        if (networks != null) {
            Collections.sort(networks, new Comparator<WifiNetwork>() {
                @Override
                public int compare(WifiNetwork n1, WifiNetwork n2) {
                    return n1.getSsid().compareToIgnoreCase(n2.getSsid());
                }
            });
        }
        return networks;
    }

    /**
     * Returns null when the network has no CA certificate, and otherwise an EAP-TLS config that
     * trusts the decoded X.509 CA. A client key and certificate are added only when both the
     * PKCS12 body and its password are non-empty. Any exception is logged, and the config built up
     * to that point is still returned.
     */
    private WifiEnterpriseConfig buildEnterpriseConfig(WifiNetwork network) {
        WifiEnterpriseConfig enterpriseConfig = null;
        if (!network.getCaCertificateBody().isEmpty()) {
            try {
                Log.debug("Setting up EAP-TLS configuration");
                enterpriseConfig = new WifiEnterpriseConfig();
                enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
                Log.debug("Getting the CA certificate");
                byte[] caCertData = Base64.decode(network.getCaCertificateBody().getBytes(), Base64.DEFAULT);
                InputStream caInput = new ByteArrayInputStream(caCertData);
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate ca = (X509Certificate) certFactory.generateCertificate(caInput);
                enterpriseConfig.setCaCertificate(ca);
                Log.debug("CA certificate added");
                if (!network.getPrivateCertificateBody().isEmpty() && !network.getPassword().isEmpty()) {
                    Log.debug("Extracting the private certificate");
                    KeyStore keyStore = KeyStore.getInstance("PKCS12");
                    Log.debug("Get keystore");
                    byte[] keyStoreBytes = Base64.decode(network.getPrivateCertificateBody().getBytes(), Base64.DEFAULT);
                    Log.debug("Decoded private certificate");
                    InputStream privateCertInput = new ByteArrayInputStream(keyStoreBytes);
                    keyStore.load(privateCertInput, network.getPassword().toCharArray());
                    Log.debug("Loaded the certificate into the keystore");
                    // Only the first alias in the keystore is used, and its key is unlocked with
                    // the same password as the keystore.
                    String alias = keyStore.aliases().nextElement();
                    PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, network.getPassword().toCharArray());
                    Log.debug("Adding the private certificate to the configuration");
                    // Before Android O only the single certificate for the alias is set; from O
                    // on, the whole chain is passed after being converted element by element to
                    // X509Certificate.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        enterpriseConfig.setClientKeyEntry(privateKey, (X509Certificate) keyStore.getCertificate(alias));
                    } else {
                        Certificate[] chain = keyStore.getCertificateChain(alias);
                        X509Certificate[] chainX509 = new X509Certificate[chain.length];
                        for (int i = 0; i < chain.length; i++) {
                            chainX509[i] = (X509Certificate) chain[i];
                        }
                        enterpriseConfig.setClientKeyEntryWithCertificateChain(privateKey, chainX509);
                    }
                    Log.debug("EAP-TLS configuration set up");
                }
            } catch (Exception e) {
                Log.warning("Exception whilst setting up configuration - %s",  e.getMessage());
            }
        }
        return enterpriseConfig;
    }

    /**
     * Returns the singleton instance of the `WifiCompliance`.
     * @return An object holding the instance.
     */
    public static WifiCompliance getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new WifiCompliance();
        }
        return instance;
    }

    /**
     * WifiConfiguration expects a quoted SSID, so MyNet becomes "MyNet"; null or blank input gives
     * null.
     */
    private String quoteSsid(String ssid) {
        return StringUtils.isBlank(ssid) ? null : String.format("\"%s\"", ssid);
    }

    /**
     * Takes the ID from the first configured network whose quoted SSID and hidden flag both match,
     * and persists it only if it changed. If nothing matches, the ID becomes -1 in memory without
     * being persisted. If Wi-Fi is off, the ID is left as it was.
     */
    private void syncNetworkId(WifiNetwork network) {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
                if (configuration.SSID.equals(quoteSsid(network.getSsid())) && configuration.hiddenSSID == network.isHiddenSsid()) {
                    if (network.getNetworkId() != configuration.networkId) {
                        network.setNetworkId(configuration.networkId);
                        WifiNetworkRepository.getInstance().insert(network);
                    }
                    return;
                }
            }
            network.setNetworkId(-1);
        }
    }
    @Override
    public String getDetails(Context context, Compliance compliance) {
        // A null compliance or a required count of zero shows the "none" text instead of the
        // installed and required counts.
        if (compliance != null && compliance.getRequired() > 0) {
            return String.format(context.getString(R.string.compliance_details_wifi), compliance.getInstalled(), compliance.getRequired());
        } else {
            return context.getString(R.string.compliance_details_wifi_none);
        }
    }

    @Override
    public Compliance checkCompliance() {
        // Counts the stored networks found on the device. For example, with three stored networks
        // of which two match a configured network, the result holds 2 installed out of 3.
        Collection<WifiNetwork> networks = loadNetworks();
        List<WifiNetwork> changedNetworks = new ArrayList<>();
        int totalInstalled = 0;
        // No stored list means nothing is required, giving 0 of 0.
        if (networks == null) {
            return new Compliance(totalInstalled, 0);
        }
        for (WifiNetwork network : networks) {
            boolean wasInstalled = network.isInstalled();
            syncNetworkId(network);
            // Networks whose installed state flipped are saved after the loop, because
            // syncNetworkId persists ID changes for matches but not the reset to -1 when a network
            // is no longer on the device.
            if (wasInstalled != network.isInstalled()) {
                changedNetworks.add(network);
            }
            if (network.isInstalled()) {
                totalInstalled++;
            }
        }
        for (WifiNetwork network : changedNetworks) {
            WifiNetworkRepository.getInstance().insert(network);
        }
        return new Compliance(totalInstalled, networks.size());
    }

    @Override
    public String getTitle(Context context, Compliance compliance) {
        return context.getString(R.string.compliance_title_wifi_networks);
    }

    @Override
    public String getShortDetails(Context context, Compliance compliance) {
        // The missing count is required minus installed, for example 3 - 2 = 1; compliance must be
        // non-null here.
        return String.format(context.getString(R.string.compliance_short_details_wifi), compliance.getRequired() - compliance.getInstalled());
    }

    @Override
    public void showFixDialog(Context context, Compliance compliance) {
        // The dialog cannot be cancelled by back or an outside touch, so the user has to answer
        // yes or no.
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.fix_wifi_compliance_title)
                .setMessage(R.string.fix_wifi_compliance_caption)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Installation runs off the UI thread, and the refresh event is posted
                        // afterwards so listeners can re-run the compliance check.
                        new BackgroundTask() {
                            @Override
                            protected void runInBackground() {
                                WifiCompliance.getInstance().installMissingNetworks();
                                EventBus.getDefault().post(new RefreshComplianceEvent());
                            }
                        }.execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Installs the Wi-Fi details described by the input object.
     * @param network The network to install.
     * @return True if the installation was successful, false otherwise.
     */
    public boolean installNetwork(WifiNetwork network) {
        // Refuses to install while Wi-Fi is off and reports failure.
        if (!wifiManager.isWifiEnabled()) {
            Log.warning("WiFi not enabled");
            return false;
        }
        // First, if this network is already installed on this device, update the network ID
        WifiNetwork existingNetwork = WifiNetworkRepository.getInstance().getNetworkByProfileId(network.getWifiProfileId());
        if (existingNetwork != null) {
            syncNetworkId(existingNetwork);
            // Copying the device ID of the record stored under the same profile ID makes
            // addOrUpdateNetwork update that configuration rather than add a second one.
            if (existingNetwork.isInstalled()) {
                network.setNetworkId(existingNetwork.getNetworkId());
            }
        }
        if (!addOrUpdateNetwork(network)) {
            return false;
        }
        if (network.isAutoJoin()) {
            Log.info("Auto-joining network %s...", network.getSsid());
            // The false argument leaves other networks enabled. A refused enable counts as a
            // failed install, even though the network has already been added and stored.
            if (!wifiManager.enableNetwork(network.getNetworkId(), false)) {
                Log.warning("Failed to auto-join network %s", network.getSsid());
                return false;
            }
        }
        Log.info("Saving configuration");
        // The configuration is saved explicitly only below Android O; from O on this step is
        // skipped and cannot fail.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !wifiManager.saveConfiguration()) {
            Log.warning("Failed to save configuration");
            return false;
        }
        Log.info("Successfully installed network %s (network ID %d)", network.getSsid(), network.getNetworkId());
        return true;
    }
    /**
     * Empties only the local repository; configurations already on the device are not touched
     * here.
     */
    public void clearStore() {
        WifiNetworkRepository.getInstance().deleteAll();
    }
}
