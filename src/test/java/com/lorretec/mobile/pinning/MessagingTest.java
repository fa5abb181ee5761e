/*
 * Exercises Messaging.send against the StandIn server, whose outcome comes back through a
 * RequestCallback that the tests' Callback records together with the thread it ran on. One test
 * checks that an HTTP error status reaches requestFailed on the main thread. The other checks
 * that, with pinning on, the first connection stores a SHA-1 digest of the server's public key,
 * and a later connection whose key does not match the stored digest fails without the request
 * reaching the server.
 */
package com.lorretec.mobile.pinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.StandIn;
import com.lorretec.mobile.enums.PreferenceKey;
import com.lorretec.mobile.enums.ServerCommand;
import com.lorretec.mobile.messages.BaseRequestMessage;
import com.lorretec.mobile.settings.Digests;
import com.lorretec.mobile.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.security.KeyStore;

import standin.MdmServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest
{
    @Rule
    public final AppState appState = new AppState();
    @Rule
    public final StandIn standIn = new StandIn();

    /** Records the result and whether it came on the main thread. */
    private static final class Callback implements Messaging.RequestCallback
    {
        RequestResult completed;
        RequestResult failed;
        boolean onMainThread;

        @Override
        public void requestComplete(RequestResult result)
        {
            // Whichever callback runs records its thread, so the tests can require results to
            // arrive on the main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            completed = result;
        }

        @Override
        public void requestFailed(RequestResult result)
        {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failed = result;
        }

        void await()
        {
            // Polls until either field is set; a callback that never arrives leaves the wait
            // unsatisfied.
            Await.until(() -> completed != null || failed != null);
        }
    }

    @Test
    public void anErrorStatusReachesTheFailureCallback()
    {
        // The app is pointed at an account that was not enrolled in this test, and UNENROL is
        // expected to answer 404 with no content.
        standIn.pointAppAt("alex@example.com");
        Callback callback = new Callback();

        Messaging.send(ServerCommand.UNENROL, new BaseRequestMessage(), callback);
        callback.await();

        assertNotNull(callback.failed);
        assertTrue(callback.onMainThread);
        assertEquals(404, callback.failed.getResponseCode());
        assertEquals(null, callback.failed.getContent());
    }

    @Test
    public void theFirstKeyIsPinnedAndAnotherKeyIsRefused() throws Exception
    {
        standIn.pointAppAt("alex@example.com");
        CertificatePinning.setPinningEnabled(true);

        Callback first = new Callback();
        Messaging.send(ServerCommand.ENROL_PHASE_ONE, new BaseRequestMessage(), first);
        first.await();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The server's key is read from the same PKCS#12 file under alias mdm, and the stored pin
        // must be the SHA-1 digest of that key's encoded public key.
        keyStore.load(new FileInputStream("target/mdm-server/server.p12"), MdmServer.STORE_PASSWORD.toCharArray());
        assertNotNull(first.completed);
        assertEquals(Digests.sha1(keyStore.getCertificate("mdm").getPublicKey().getEncoded()),
                Settings.getString(PreferenceKey.PINNED_SERVER_CERTIFICATE_SPKI));

        // Replacing the pin with a 40-hex-digit value that differs from the server key's digest
        // makes the next connection fail the check.
        Settings.putString(PreferenceKey.PINNED_SERVER_CERTIFICATE_SPKI, "0123456789abcdef0123456789abcdef01234567");
        Callback second = new Callback();
        Messaging.send(ServerCommand.ENROL_PHASE_ONE, new BaseRequestMessage(), second);
        second.await();

        assertNotNull(second.failed);
        // Response code 0 shows that no HTTP response came back, and the server still holds only
        // the first EnrolPhaseOne, so the refused request was never delivered.
        assertEquals(0, second.failed.getResponseCode());
        assertEquals(1, standIn.server.received("EnrolPhaseOne").size());
    }
}
