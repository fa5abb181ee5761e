/*
 * Stores certificates through the repository and applies CA certificate changes on the device
 * through the device policy service. It acts as the admin component resolved once at construction.
 * Certificate bodies are held as Base64 text and decoded to raw bytes before each install or
 * uninstall call.
 */
package com.lorretec.mobile.manager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import com.lorretec.mobile.MdmApplication;
import com.lorretec.mobile.database.CertificateRepository;
import com.lorretec.mobile.models.Certificate;
import com.lorretec.mobile.receivers.MdmAdminReceiver;
import com.lorretec.mobile.util.Log;

import java.util.List;

/**
 * Manager to synchronise certificates with the persistence layer and install or uninstall CA
 * certificates on the device.
 */
public class CertificateManager {

    private static CertificateManager instance;

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    private CertificateManager() {
        Context appContext = MdmApplication.getContext();

        devicePolicyManager = (DevicePolicyManager) appContext.getSystemService(Context
                .DEVICE_POLICY_SERVICE);
        adminComponent = MdmAdminReceiver.getComponentName(appContext);
    }

    public static CertificateManager getInstance() {
        if (instance == null) {
            instance = new CertificateManager();
        }
        return instance;
    }

    /**
     * Being synchronized keeps concurrent saves on this instance from interleaving their
     * repository syncs.
     */
    public synchronized void saveCertificates(Certificate[] certificates) {
        CertificateRepository.getInstance().sync(certificates);
    }

    public void updateCertificates(List<Certificate> removeCerts, List<Certificate> installCerts) {

        // Removals run before installs. A SecurityException from either loop ends all remaining
        // work, so later certificates in both lists are left untouched.
        try {
            for (Certificate removeCert : removeCerts) {
                Log.debug("Uninstalling certificate %s", removeCert.getSubject());
                devicePolicyManager.uninstallCaCert(adminComponent, Base64.decode(
                        removeCert.getCertificateBody().getBytes(), Base64.DEFAULT));
            }

            for (Certificate installCert : installCerts) {
                Log.debug("Installing certificate %s", installCert.getSubject());
                // A false return is only logged, and the loop carries on with the next
                // certificate.
                if (!devicePolicyManager.installCaCert(adminComponent, Base64.decode(
                        installCert.getCertificateBody().getBytes(), Base64.DEFAULT))) {
                    // TODO: Report this failure to the server?
                    Log.debug("Failed to install certificate %s", installCert.getSubject());
                }
            }
        } catch (SecurityException e) {
            Log.debug("Security exception updating certificates - " + e.getMessage());
        }
    }

}
