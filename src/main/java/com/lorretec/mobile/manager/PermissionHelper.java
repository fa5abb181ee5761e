/*
 * Static helpers for Android runtime permissions: checking them, requesting them and handling the
 * results. Each purpose has its own request code: 1 for core permissions, 2 for camera, 3 for
 * storage and 4 for phone state. onPermissionsResult takes the code and grant array back, reduces
 * the array to one all-granted flag and acts on the code: it schedules a sync, posts an EventBus
 * event or switches file logging. Below API 23 every check passes and each request is handled as
 * granted at once. getAppPermissions reads the stored per-app permission records from the
 * repository.
 */
package com.lorretec.mobile.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.database.AppPermissionRepository;
import com.lorretec.mobile.enums.EnrolmentStatus;
import com.lorretec.mobile.enums.JobTrigger;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.StartQrScanEvent;
import com.lorretec.mobile.holders.PhoneStatePermissionGrantedEvent;
import com.lorretec.mobile.holders.StoragePermissionResultEvent;
import com.lorretec.mobile.holders.ShowCameraPermissionRationaleEvent;
import com.lorretec.mobile.models.AppPermission;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.services.MdmJobService;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionHelper {

    /**
     * Runtime permissions exist from API 23 (M); before that, permissions are granted at install
     * time.
     */
    private static final boolean runtimePermissionsRequired = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

    /**
     * A null filter returns the repository's list as it is. Otherwise only records whose package
     * name equals the filter are copied into a new list. A null repository result gives an empty
     * list.
     */
    static List<AppPermission> getAppPermissions(String filter) {
        Log.debug("Getting individual app permissions for %s", (filter == null) ? "all apps" : filter);
        List<AppPermission> permissions = new ArrayList<>();
        List<AppPermission> dbPermissions = AppPermissionRepository.getInstance().loadPermissions();
        if (dbPermissions != null) {
            if (filter == null)
                permissions = dbPermissions;
            else {
                for (AppPermission permission : dbPermissions)
                    if (permission.getPackageName().equals(filter))
                        permissions.add(permission);
            }
        }
        return permissions;
    }

    public static boolean hasCameraPermission() {
        return hasPermission(Manifest.permission.CAMERA);
    }

    public static boolean hasPermission(String permission) {
        // Returns true below API 23 without asking the system.
        return (!runtimePermissionsRequired || ContextCompat.checkSelfPermission(MdmApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPhoneStatePermission() {
        return hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Codes outside 1 to 4 fall through the switch and are ignored.
     */
    private static void handlePermissionResult(int requestCode, boolean allGranted) {
        switch (requestCode) {
            case 1 :
                // A sync is scheduled whether or not the core permissions were granted.
                MdmJobService.scheduleJob(MdmApplication.getContext(), JobTrigger.DO_SYNC);
                if (allGranted)
                    Log.info("User granted core permission(s)");
                else
                    Log.warning("User denied core permission(s)");
                break;
            case 2 :
                // The StartQrScanEvent is posted as sticky, and only on grant, so a subscriber
                // that registers later still receives it; a denial is only logged.
                if (allGranted) {
                    Log.info("User granted camera permission");
                    // now that we have the permission, the QR scan that asked for it starts
                    EventBus.getDefault().postSticky(new StartQrScanEvent());
                } else
                    Log.info("User denied camera permission");
                break;
            case 3 :
                if (allGranted)
                    Log.info("User granted storage permission(s)");
                else
                    Log.warning("User denied storage permission(s)");
                // File logging follows the result, and StoragePermissionResultEvent is posted in
                // both cases.
                Log.setFileLogging(allGranted);
                EventBus.getDefault().post(new StoragePermissionResultEvent());
                break;
            case 4 :
                if (allGranted) {
                    Log.info("User granted phone state permission(s)");
                    EventBus.getDefault().post(new PhoneStatePermissionGrantedEvent());
                } else
                    Log.info("User denied phone state permission(s)");
                break;
        }
    }

    public static void onPermissionsResult(int requestCode, int[] grantResults) {
        // binarySearch only works on sorted input
        int[] sortedResults = grantResults.clone();
        Arrays.sort(sortedResults);
        // PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so the search returns -1 only when
        // no denial is present. {0,-1,0} sorts to {-1,0,0}, the search finds index 0 and the
        // result is false; {0,0} or an empty array gives -1, so the result is true.
        boolean allGranted = (Arrays.binarySearch(sortedResults, PackageManager.PERMISSION_DENIED) == -1);
        handlePermissionResult(requestCode, allGranted);
    }

    public static void requestCameraPermission(Activity activity) {
        // The rationale event is posted only when the system says a rationale should be shown and
        // CAMERA_RATIONALE_SHOWN is still false; no request is made on that path.
        if (runtimePermissionsRequired && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) &&
                !Settings.getBoolean(PreferenceKey.CAMERA_RATIONALE_SHOWN)) {
            // We show a message and only ask for permission after the user has pressed OK on the message
            EventBus.getDefault().postSticky(new ShowCameraPermissionRationaleEvent());
        } else {
            // ask always on older builds, or if the user has never been asked or has said they don't want to be asked again
            requestPermissions(activity, 2, Manifest.permission.CAMERA);
        }
    }

    /**
     * Asks only for an enrolled device, and only once: PERMISSIONS_REQUESTED is set right after
     * the request is issued, whatever the user answers.
     */
    public static void requestCorePermissions(Activity activity) {
        //On the first run, request all permissions we'll need, so that the user is only asked once
        if (!Settings.getBoolean(PreferenceKey.PERMISSIONS_REQUESTED) &&
                Enrolment.getEnrolmentStatus() == EnrolmentStatus.ENROLLED) {
            requestPermissions(activity, 1,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            Settings.putBoolean(PreferenceKey.PERMISSIONS_REQUESTED, true);
        }
    }

    private static void requestPermissions(Activity activity, int requestCode, String ...permissions) {
        // Below API 23 the result is handled as granted straight away;
        // ActivityCompat.requestPermissions is still called afterwards in both cases.
        if (!runtimePermissionsRequired)
            handlePermissionResult(requestCode, true);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPhoneStatePermission(Activity activity) {
        requestPermissions(activity, 4, Manifest.permission.READ_PHONE_STATE);
    }

    public static void requestStoragePermission(Activity activity) {
        requestPermissions(activity, 3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
