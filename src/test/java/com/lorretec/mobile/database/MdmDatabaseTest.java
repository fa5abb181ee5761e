/*
 * Builds a schema-version-7 LorretecMdm.sqlite by hand with raw SQL, holding one WifiNetwork row,
 * then opens the app's database through WifiNetworkRepository so that the upgrade runs on that
 * file. The test passes only if the upgrade keeps the row and its values and adds the
 * caCertificateBody, privateCertificateBody and password columns, empty for old rows.
 */
package com.lorretec.mobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.models.WifiNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MdmDatabaseTest
{
    @Rule
    public final AppState appState = new AppState();

    @Test
    public void version7KeepsItsRowsAndGainsTheWifiCertificateColumns()
    {
        Context context = MdmApplication.getContext();
        // openOrCreateDatabase does not create missing parent folders, so the databases directory
        // is made first.
        context.getDatabasePath("LorretecMdm.sqlite").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("LorretecMdm.sqlite"), null);
        // The tables follow the version 7 layout; WifiNetwork lacks the three certificate columns
        // that the upgrade is expected to add.
        old.execSQL("CREATE TABLE `AppPermission` (`packageName` TEXT NOT NULL, `permissionId` TEXT, `grantState` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        old.execSQL("CREATE TABLE `Bookmark` (`bookmarkId` INTEGER NOT NULL, `title` TEXT, `url` TEXT, PRIMARY KEY(`bookmarkId`))");
        old.execSQL("CREATE TABLE `Certificate` (`certificateBody` TEXT NOT NULL, `subject` TEXT NOT NULL, PRIMARY KEY(`certificateBody`))");
        old.execSQL("CREATE TABLE `Compliance` (`complianceFlagId` INTEGER NOT NULL, `compliant` INTEGER NOT NULL, `reasonCode` INTEGER NOT NULL, PRIMARY KEY(`complianceFlagId`))");
        old.execSQL("CREATE TABLE `FailedCommand` (`commandId` INTEGER NOT NULL, `commandType` INTEGER NOT NULL, `dateAdded` INTEGER, `dateLastAttempted` INTEGER, `attempts` INTEGER NOT NULL, `json` TEXT, PRIMARY KEY(`commandId`))");
        old.execSQL("CREATE TABLE `FailedCommandComplete` (`commandId` INTEGER NOT NULL, `dateCompleted` INTEGER, PRIMARY KEY(`commandId`))");
        old.execSQL("CREATE TABLE `Geofence` (`geofenceId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, PRIMARY KEY(`geofenceId`))");
        old.execSQL("CREATE TABLE `KioskApp` (`packageName` TEXT NOT NULL, `allowLaunch` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        old.execSQL("CREATE TABLE `WifiNetwork` (`wifiProfileId` INTEGER NOT NULL, `networkId` INTEGER NOT NULL, `configurationId` INTEGER NOT NULL, `commandRequestId` INTEGER NOT NULL, `ssid` TEXT, `preSharedKey` TEXT, `hiddenSsid` INTEGER NOT NULL, `autoJoin` INTEGER NOT NULL, PRIMARY KEY(`wifiProfileId`))");
        // Values in column order: wifiProfileId 3, networkId 12, configurationId 5,
        // commandRequestId 40, ssid Office, preSharedKey secret, hiddenSsid 0, autoJoin 1.
        old.execSQL("INSERT INTO WifiNetwork VALUES (3, 12, 5, 40, 'Office', 'secret', 0, 1)");
        // setVersion writes SQLite's user_version, which the app reads to decide which upgrade
        // steps to run; the handle is closed so that the app can open the file itself.
        old.setVersion(7);
        old.close();

        // Polled until non-empty because the repository loads off the calling thread; a row lost
        // in the upgrade would leave the list empty and fail the wait.
        List<WifiNetwork> networks = Await.value(WifiNetworkRepository.getInstance().getAllNetworks(), list -> !list.isEmpty());

        assertEquals(1, networks.size());
        WifiNetwork network = networks.get(0);
        assertEquals(3, network.getWifiProfileId());
        assertEquals("Office", network.getSsid());
        assertEquals("secret", network.getPreSharedKey());
        // Rows from before the upgrade have no value in the new columns, so all three read back as
        // null.
        assertNull(network.getCaCertificateBody());
        assertNull(network.getPrivateCertificateBody());
        assertNull(network.getPassword());
    }
}
