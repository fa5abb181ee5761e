/*
 * Undoes an applied configuration. It drops stored failed configuration commands and clears
 * bookmarks, the kiosk app list, restrictions and the stored WiFi networks. It also posts a
 * RefreshComplianceEvent.
 */
package com.lorretec.mobile.commands;

import com.lorretec.mobile.database.FailedCommandRepository;
import com.lorretec.mobile.enums.CommandType;
import com.lorretec.mobile.holders.RefreshComplianceEvent;
import com.lorretec.mobile.manager.BookmarkManager;
import com.lorretec.mobile.manager.JsonUtils;
import com.lorretec.mobile.manager.KioskManager;
import com.lorretec.mobile.manager.WifiCompliance;
import com.lorretec.mobile.models.KioskApp;
import com.lorretec.mobile.models.Restrictions;

import org.greenrobot.eventbus.EventBus;

public final class RemoveConfigurationCommand extends AbstractMdmCommand {

    public static RemoveConfigurationCommand fromJsonString(final String jsonString) {
        return JsonUtils.fromJson(jsonString, RemoveConfigurationCommand.class);
    }

    @Override
    protected boolean doExecute() {

        FailedCommandRepository.getInstance().deleteByType(CommandType.CONFIGURATION_SETTINGS);
        FailedCommandRepository.getInstance().deleteByType(CommandType.REMOVE_CONFIGURATION_SETTINGS);
        BookmarkManager.getInstance().clearBookmarks();
        // An empty array replaces the kiosk list; unlike in ConfigurationCommand, this runs
        // without a device-owner or API level check.
        KioskManager.getInstance().saveKioskApps(new KioskApp[0]);
        Restrictions.clearRestrictions();
        EventBus.getDefault().post(new RefreshComplianceEvent());
        WifiCompliance.getInstance().clearStore();
        // Always reports success; geofences are not removed here.
        return true;
    }
}
