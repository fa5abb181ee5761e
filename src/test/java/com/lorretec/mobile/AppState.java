/*
 * Resets the app's process-wide static state after each test, so the next test starts as a fresh
 * process would. For each class in a fixed list, it loads the class by name and clears its static
 * non-final fields, closing any Room database held there first. It then turns off file logging and
 * drops EventBus's default instance. Background tasks are awaited before any field is touched, so
 * no running task refills a cleared field or uses a closed database.
 */
package com.lorretec.mobile;

import androidx.room.RoomDatabase;

import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app keeps its managers, repositories and database in static fields, as a process does.
 * Robolectric starts a new application for every test but keeps the classes loaded, so this rule
 * clears those fields (EventBus's default bus, file logging) after each test, as a new process would.
 */
public class AppState extends ExternalResource
{
    /**
     * Each entry is loaded with Class.forName, so it must name a class on the test classpath or
     * the reset throws. The list includes shadow classes: DeviceRoot.rooted goes back to false and
     * LocationHost.updates to null.
     */
    private static final String[] CLASSES = {
        "com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport",
        "com.lorretec.mobile.DeviceRoot",
        "com.lorretec.mobile.LocationHost",
        "com.lorretec.mobile.util.DeviceInfo",
        "com.lorretec.mobile.database.MdmDatabase",
        "com.lorretec.mobile.database.AppPermissionRepository",
        "com.lorretec.mobile.database.BookmarkRepository",
        "com.lorretec.mobile.database.CertificateRepository",
        "com.lorretec.mobile.database.ComplianceRepository",
        "com.lorretec.mobile.database.FailedCommandCompleteRepository",
        "com.lorretec.mobile.database.FailedCommandRepository",
        "com.lorretec.mobile.database.GeofenceRepository",
        "com.lorretec.mobile.database.KioskAppRepository",
        "com.lorretec.mobile.database.WifiNetworkRepository",
        "com.lorretec.mobile.settings.Settings",
        "com.lorretec.mobile.manager.BitmapCache",
        "com.lorretec.mobile.manager.BookmarkManager",
        "com.lorretec.mobile.manager.CertificateManager",
        "com.lorretec.mobile.manager.ComplianceManager",
        "com.lorretec.mobile.manager.ComplianceNotifier",
        "com.lorretec.mobile.manager.DeviceAdminManager",
        "com.lorretec.mobile.manager.DevicePolicy",
        "com.lorretec.mobile.manager.GeofenceManager",
        "com.lorretec.mobile.manager.KioskManager",
        "com.lorretec.mobile.manager.KioskModeManager",
        "com.lorretec.mobile.manager.RootCheck",
        "com.lorretec.mobile.manager.SyncManager",
        "com.lorretec.mobile.manager.WifiCompliance",
    };

    @Override
    protected void after()
    {
        Await.backgroundWork();
        try
        {
            for (String name : CLASSES)
            {
                for (Field field : Class.forName(name).getDeclaredFields())
                {
                    int modifiers = field.getModifiers();
                    // An instance field has nothing to clear without an object, and a static final
                    // field cannot be written through reflection, so both kinds are skipped.
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers))
                    {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // The database is closed before its reference is dropped, which releases what
                    // this test opened; the next test opens its own.
                    if (value instanceof RoomDatabase)
                    {
                        ((RoomDatabase) value).close();
                    }
                    // A primitive field cannot hold null, so boolean flags get false; reference
                    // fields get null.
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
            Log.setFileLogging(false);
            // When this field is null, EventBus.getDefault() builds a new bus, so the next test
            // starts with no subscribers or sticky events from this one.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            // A renamed class or field shows up here as ClassNotFoundException or
            // NoSuchFieldException and fails the run.
            throw new IllegalStateException(e);
        }
    }
}
