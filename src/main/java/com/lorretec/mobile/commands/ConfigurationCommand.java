/*
 * Applies a full device configuration sent by the server in place of what earlier configurations
 * set. fromJsonString deserializes the command and stamps each WiFi network with the request and
 * configuration ids. doExecute first clears earlier state, then installs WiFi networks, bookmarks,
 * kiosk apps, restrictions, geofences and certificates in that order. Last, it posts a
 * RefreshComplianceEvent. Only the WiFi installation affects the returned success flag.
 */
package com.lorretec.mobile.commands;

import android.os.Build;

import com.lorretec.mobile.database.FailedCommandRepository;
import com.lorretec.mobile.database.WifiNetworkRepository;
import com.lorretec.mobile.enums.CommandType;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.manager.BookmarkManager;
import com.lorretec.mobile.manager.CertificateManager;
import com.lorretec.mobile.manager.GeofenceManager;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.manager.KioskManager;
import com.lorretec.mobile.manager.WifiCompliance;
import com.lorretec.mobile.models.Bookmark;
import com.lorretec.mobile.models.Certificate;
import com.lorretec.mobile.models.Geofence;
import com.lorretec.mobile.models.KioskApp;
import com.lorretec.mobile.models.Restrictions;
import com.lorretec.mobile.models.WifiNetwork;
import com.lorretec.mobile.util.DeviceOwnerUtils;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

public final class ConfigurationCommand extends AbstractMdmCommand {

    private CommandData commandData;

    /**
     * Drops stored failed commands of both configuration types and clears bookmarks, restrictions
     * and geofences. Kiosk apps and the WiFi store are not touched here, unlike in
     * RemoveConfigurationCommand.
     */
    private void clearPreviousConfigurations() {
        FailedCommandRepository.getInstance().deleteByType(CommandType.CONFIGURATION_SETTINGS);
        FailedCommandRepository.getInstance().deleteByType(CommandType.REMOVE_CONFIGURATION_SETTINGS);

        BookmarkManager.getInstance().clearBookmarks();
        Restrictions.clearRestrictions();
        GeofenceManager.getInstance().removeGeofences();
    }

    public static ConfigurationCommand fromJsonString(final String jsonString) {
        ConfigurationCommand configuration = JsonUtils.fromJson(jsonString, ConfigurationCommand.class);

        // Each network carries this command's request id, the same id saveWifiNetworks later uses
        // to delete the stored networks.
        if (configuration.commandData.wifiNetworks != null) {
            for (WifiNetwork network : configuration.commandData.wifiNetworks) {
                network.setCommandRequestId(configuration.getMdmCommandRequestId());
                network.setConfigurationId(configuration.commandData.configurationId);
            }
        }

        return configuration;
    }

    private void saveRestrictions() {
        // With no restrictions in the command nothing is saved, so after
        // clearPreviousConfigurations none are reapplied.
        if (commandData.restrictions != null) {
            Log.info("Enforcing restrictions");
            commandData.restrictions.save();
        }
    }

    private boolean saveWifiNetworks() {

        boolean success = true;

        if (commandData.wifiNetworks != null) {
            Log.info("Installing %d WiFi network(s)", commandData.wifiNetworks.length);

            // installNetwork sits on the left of && so it still runs for every network after a
            // failure. For example, with three networks where the second fails, the third is still
            // installed and success ends false.
            for (WifiNetwork network : commandData.wifiNetworks)
                success = WifiCompliance.getInstance().installNetwork(network) && success;

            if (success) {
                Log.info("%d WiFi networks successfully installed", commandData.wifiNetworks.length);
            } else {
                Log.warning("One or more WiFi networks failed to install");
            }
        }

        // Runs even when the command has no networks, removing stored entries tagged with this
        // request id.
        WifiNetworkRepository.getInstance().deleteByRequestId(getMdmCommandRequestId());

        // True when there are no networks to install.
        return success;
    }

    private void setCommandData(final ConfigurationCommand.CommandData commandData) {
        this.commandData = commandData;
    }

    @Override
    protected boolean doExecute() {

        // Clearing first makes the new bookmarks, restrictions and geofences replace the old ones
        // rather than add to them.
        clearPreviousConfigurations();

        // Only the WiFi result feeds the return value; the later steps report nothing back.
        boolean success = saveWifiNetworks();

        BookmarkManager.getInstance().saveBookmarks(commandData.bookmarks);

        // Kiosk apps are saved only when the app is device owner on API 23 or later; otherwise the
        // command's kiosk list is ignored.
        if (DeviceOwnerUtils.isDeviceOwner() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (commandData.kioskApps != null) {
                KioskManager.getInstance().saveKioskApps(commandData.kioskApps);
            }
        }

        saveRestrictions();

        if (commandData.geofences != null) {
            GeofenceManager.getInstance().addGeofences(commandData.geofences, true);
        }

        if (commandData.certificates != null) {
            Log.debug("Save certificates");
            CertificateManager.getInstance().saveCertificates(commandData.certificates);
        }

        // Posted last, after every setting above has been stored.
        EventBus.getDefault().post(new RefreshComplianceEvent());

        return success;
    }

    /**
     * Payload of the command. doExecute null-checks each array before use, except bookmarks, which
     * go straight to saveBookmarks.
     */
    public final class CommandData {
        private Bookmark[] bookmarks;
        private int configurationId;
        private String configurationName;
        private Geofence[] geofences;
        private KioskApp[] kioskApps;
        private Restrictions restrictions;
        private WifiNetwork[] wifiNetworks;
        private Certificate[] certificates;

        private void setBookmarks(final Bookmark[] bookmarks) {
            this.bookmarks = bookmarks;
        }

        private void setConfigurationId(final int configurationId) {
            this.configurationId = configurationId;
        }

        private void setConfigurationName(final String configurationName) {
            this.configurationName = configurationName;
        }

        private void setGeofences(final Geofence[] geofences) {
            this.geofences = geofences;
        }

        private void setKioskApps(final KioskApp[] kioskApps) {
            this.kioskApps = kioskApps;
        }

        private void setRestrictions(final Restrictions restrictions) {
            this.restrictions = restrictions;
        }

        private void setWifiNetworks(final WifiNetwork[] wifiNetworks) {
            this.wifiNetworks = wifiNetworks;
        }

        public void setCertificates(final Certificate[] certificates) {
            this.certificates = certificates;
        }
    }

}
