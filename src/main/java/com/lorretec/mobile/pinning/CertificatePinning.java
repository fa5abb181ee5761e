package com.lorretec.mobile.pinning;

import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.settings.Digests;
import com.lorretec.mobile.settings.Settings;
import com.lorretec.mobile.util.Log;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Class for manually pinning the MDM server certificate
 */
public final class CertificatePinning
{
    /**
     * Toggles use of manual certificate pinning based on the specified boolean. If false, the
     * previously specified certificate will be cleared.
     * @param enabled Enables/disables certificate pinning
     */
    public static void setPinningEnabled(final boolean enabled)
    {
        Settings.putBoolean(PreferenceKey.USE_CERTIFICATE_PINNING, enabled);

        if (!enabled)
        {
            // Clear previous pin when pinning is disabled
            Settings.removeAll(PreferenceKey.PINNED_SERVER_CERTIFICATE_SPKI);
        }
    }

    /**
     * Verifies the server certificate against the pinned public key. If no pin is stored yet,
     * the public key of the received certificate becomes the pin.
     * @param connection Connection to verify the cert of
     * @throws GeneralSecurityException If no certificate was received or it does not match the pin
     */
    static void verifyServerCertificate(final HttpURLConnection connection) throws GeneralSecurityException, SSLPeerUnverifiedException
    {
        if (!(connection instanceof HttpsURLConnection))
        {
            Log.debug("Skipping verification: connection is HTTP, not HTTPS");
            return;
        }

        if (!Settings.getBooleanOr(PreferenceKey.USE_CERTIFICATE_PINNING, false))
        {
            Log.debug("Skipping verification: USE_CERTIFICATE_PINNING is not enabled");
            return;
        }

        final Certificate[] serverCertificates = ((HttpsURLConnection)connection).getServerCertificates();

        if (serverCertificates.length == 0 || serverCertificates[0] == null)
        {
            throw new GeneralSecurityException();
        }

        final String actualPin = Digests.sha1(serverCertificates[0].getPublicKey().getEncoded());

        final String expectedPin = Settings.getStringOr(PreferenceKey.PINNED_SERVER_CERTIFICATE_SPKI, null);

        if (expectedPin == null)
        {
            Settings.putString(PreferenceKey.PINNED_SERVER_CERTIFICATE_SPKI, actualPin);
        }
        else if (!expectedPin.equals(actualPin))
        {
            Log.error("Mis-matched certificate %s received from server (was expecting %s)", actualPin, expectedPin);

            throw new GeneralSecurityException();
        }
        else
        {
            Log.info("Valid certificate %s received from server", actualPin);
        }
    }
}
