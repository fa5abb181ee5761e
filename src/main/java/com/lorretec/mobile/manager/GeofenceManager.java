package com.lorretec.mobile.manager;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.R;
import com.lorretec.mobile.compliance.ComplianceProvider;
import com.lorretec.mobile.database.ComplianceRepository;
import com.lorretec.mobile.database.GeofenceRepository;
import com.lorretec.mobile.enums.ComplianceFlag;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.holders.FixLocationServicesEvent;
import com.lorretec.mobile.holders.FixLocationPermissionEvent;
import com.lorretec.mobile.models.Compliance;
import com.lorretec.mobile.models.Enrolment;
import com.lorretec.mobile.models.Geofence;
import com.lorretec.mobile.services.LocationService;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.Log;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The GeofenceManager will store a list of current geofences and assist in their creation and removal
 */
public final class GeofenceManager implements ComplianceProvider, OnCompleteListener<Void> {

    private static GeofenceManager instance;
    private final GeofencingClient geofencingClient;
    /**
     * Geofences waiting to be registered. The list is set to null once a request has been
     * submitted.
     */
    private ArrayList<com.google.android.gms.location.Geofence> geofences;
    private PendingIntent geofencePendingIntent;

    private GeofenceManager() {
        geofencingClient = LocationServices.getGeofencingClient(MdmApplication.getContext());
    }

    private PendingIntent getGeofencePendingIntent() {
        // Created once and reused, so add and remove use the same PendingIntent. The request code
        // is 0 and FLAG_UPDATE_CURRENT is set. The intent names this package, so only the app's
        // own receiver gets the transitions.
        if (geofencePendingIntent == null) {
            Intent intent = new Intent("com.android.geofence.ACTION_RECEIVE_GEOFENCE").setPackage(MdmApplication.getContext().getPackageName());
            geofencePendingIntent = PendingIntent.getBroadcast(MdmApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return geofencePendingIntent;
    }

    public static GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    /**
     * Only reached from addGeofences, which fills the list first. A GeofencingRequest with no
     * geofences would be rejected.
     */
    private void registerGeofences() {
        GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();
        geofencingRequestBuilder.addGeofences(geofences);
        try {
            Task<Void> geofenceTask = geofencingClient.addGeofences(geofencingRequestBuilder.build(), getGeofencePendingIntent());
            geofenceTask.addOnCompleteListener(this);
            // If a SecurityException is thrown for missing location permission, this line is
            // skipped and the pending list is kept.
            geofences = null;
        } catch (SecurityException ex) {
            Log.error(ex);
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Stores GEOFENCING_AVAILABLE as true or false from the task outcome. The false branch
        // also logs the error.
        boolean available;
        if (task.isSuccessful()) {
            available = true;
        } else {
            available = false;
            Log.error("Geofencing error: " + task.getException().toString());
        }
        Settings.putBoolean(PreferenceKey.GEOFENCING_AVAILABLE, available);
    }

    @Override
    public String getDetails(Context context, Compliance compliance) {
        if (compliance.getCompliant()) {
            return context.getString(R.string.compliance_details_location_compliant);
        }
        return context.getString(R.string.compliance_details_location_not_compliant);
    }

    @Override
    public void showFixDialog(Context context, Compliance compliance) {
        // Reason codes match those set in checkCompliance. Any other code is only logged.
        switch (compliance.getReasonCode()) {
            case 1:
                // No permission to access fine location
                EventBus.getDefault().post(new FixLocationPermissionEvent());
                break;
            case 2:
                // Location services not enabled
                EventBus.getDefault().post(new FixLocationServicesEvent());
                break;
            default:
                Log.error("Unhandled reasonCode %d", compliance.getReasonCode());
                break;
        }
    }

    @Override
    public Compliance checkCompliance() {
        // When location sync is off, the device is always compliant and no fixes are collected.
        if (!Enrolment.getSyncDeviceLocation()) {
            LocationService.requestUpdates(false);
            return new Compliance(true);
        }
        //Stores the previous compliance
        ComplianceRepository complianceRepository = ComplianceRepository.getInstance();
        Compliance compliance = complianceRepository.findByFlag(ComplianceFlag.LOCATION);
        // A missing stored record counts as not previously compliant, so the first compliant check
        // restores geofences.
        boolean seenCompliant = compliance != null && compliance.getCompliant();

        boolean compliant = true;
        int reason = 0;

        // check if permission is enabled
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            compliant = false;
            reason = 1;
        }

        //check if location services are enabled
        if (compliant) {
            try {
                int locationMode = android.provider.Settings.Secure.getInt(MdmApplication.getContext().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
                if (locationMode == android.provider.Settings.Secure.LOCATION_MODE_OFF) {
                    compliant = false;
                    reason = 2;
                }
            } catch (android.provider.Settings.SettingNotFoundException ex) {
                compliant = false;
                reason = 2;
            }
        }

        //If previously not compliant, and now everything has been fixed, restore geofences
        if (!seenCompliant && compliant) {
            restoreGeofences();
        }
        // With the permission and location services on, the location is collected for the server.
        if (compliant) {
            LocationService.requestUpdates(true);
        }

        return new Compliance(compliant, reason);
    }

    @Override
    public String getTitle(Context context, Compliance compliance) {
        return context.getString(R.string.compliance_title_location);
    }

    @Override
    public String getShortDetails(Context context, Compliance compliance) {
        return context.getString(R.string.compliance_short_details_location);
    }

    /**
     * Restores geofences from the GeofenceRepository
     */
    public void restoreGeofences() {
        //Get geofences from database
        GeofenceRepository repository = GeofenceRepository.getInstance();
        // Read from the database, so this runs off the main thread.
        List<Geofence> storedGeofences = repository.loadGeofences();

        //Add them without saving to database
        if (storedGeofences != null) {
            // persist is false because these geofences came from the database, and inserting them
            // again would duplicate them.
            addGeofences(storedGeofences.toArray(new Geofence[0]), false);
        }
    }

    /**
     * Adds supplied geofences to the building list, optionally saving to database
     *
     * @param geofences to add
     * @param persist   if true geofences will be stored in the database
     */
    public void addGeofences(Geofence[] geofences, boolean persist) {
        // An empty array does nothing and leaves any pending list untouched. A non-empty array
        // replaces the pending list.
        if (geofences.length > 0) {
            this.geofences = new ArrayList<>();
            if (persist) {
                // Geofences are stored before registration, so they persist even if registration
                // throws a SecurityException.
                GeofenceRepository.getInstance().insert(geofences);
            }
            for (Geofence geofence : geofences) {
                // Each geofence never expires and triggers on both enter and exit.
                this.geofences.add(new com.google.android.gms.location.Geofence.Builder().setRequestId(geofence.getGeoFenceIdStr())
                        .setCircularRegion(geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius())
                        .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
            registerGeofences();
        }
    }

    /**
     * Removes all geofences
     */
    public void removeGeofences() {
        //Delete from database
        GeofenceRepository.getInstance().deleteAll();

        //Unregister all geofences
        Task<Void> geofenceTask = geofencingClient.removeGeofences(getGeofencePendingIntent());
        geofenceTask.addOnCompleteListener(this);
    }
}
