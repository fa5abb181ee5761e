/*
 * Robolectric tests for the work-account support code that cover four cases: Play Store missing
 * during the environment check, a Play Store install that finishes only on the installer session's
 * status, an empty token that adds no account, and the managed-configuration proxy applying
 * restrictions sent from the Play Store's uid. Each test builds the device state through Host and
 * PlayHost, starts the asynchronous call with a recording callback, and then waits with Await or
 * idles the main looper before asserting.
 */
package com.google.android.apps.work.dpcsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorretec.mobile.AppState;
import com.lorretec.mobile.Await;
import com.lorretec.mobile.Host;
import com.lorretec.mobile.receivers.MdmAdminReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayInputStream;

/**
 * PlayHost is a shadow for every test, and the gms account package is instrumented so that
 * Robolectric can shadow its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.class, instrumentedPackages = "com.google.android.gms.auth.account")
public class AndroidForWorkAccountSupportTest
{
    @Rule
    public final AppState appState = new AppState();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's own admin component is handed to each object under test.
     */
    private final ComponentName admin = MdmAdminReceiver.getComponentName(context);

    /** Records what the environment callback hears. */
    private static final class Recorder extends EnvironmentCallback
    {
        /**
         * Both fields keep their default values until a callback fires, so a test can tell whether
         * an answer has arrived yet.
         */
        EnvironmentError error;
        boolean ready;

        @Override
        public void onError(EnvironmentError error)
        {
            this.error = error;
        }

        @Override
        public void onReady()
        {
            ready = true;
        }
    }

    @Test
    public void aMissingPlayStoreIsReported()
    {
        Host.deviceOwner();
        // Only Play services is installed and the Play Store package is not, which is the gap this
        // test expects to be reported.
        PlayHost.install("com.google.android.gms", 250000000, new android.content.pm.Signature("0a0b0c"));
        Recorder recorder = new Recorder();

        new AndroidForWorkAccountSupport(context, admin).ensureWorkingEnvironment(recorder);
        // Waits for either callback so that the assertions see the final outcome.
        Await.until(() -> recorder.ready || recorder.error != null);

        assertEquals(EnvironmentCallback.EnvironmentError.PLAY_STORE_NOT_FOUND, recorder.error);
        assertTrue(!recorder.ready);
    }

    /** Records what the account callback hears. */
    private static final class AccountRecorder extends WorkAccountCallback
    {
        Account account;
        AddAccountError error;

        @Override
        public void onAccountAdded(Account account, String accessToken)
        {
            this.account = account;
        }

        @Override
        public void onError(AddAccountError error)
        {
            this.error = error;
        }
    }

    /** The package installer as the device plays it: a committed session reports its status later. */
    @Implements(PackageInstaller.Session.class)
    public static class InstallerSession extends ShadowPackageInstaller.ShadowSession
    {
        /**
         * Static so the test body can reach the IntentSender that the code under test passed to
         * commit.
         */
        static IntentSender statusReceiver;

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver)
        {
            // Storing the receiver instead of reporting a status leaves the install pending until
            // the test sends one.
            InstallerSession.statusReceiver = statusReceiver;
        }
    }

    @Test
    @Config(shadows = InstallerSession.class)
    public void thePlayStoreUpdateEndsOnlyWithTheInstallersStatus() throws Exception
    {
        Host.deviceOwner();
        Recorder recorder = new Recorder();
        new PlayStoreInstaller(context, admin, new Handler(Looper.getMainLooper()))
                .start(new ByteArrayInputStream(new byte[] {1, 2, 3}), recorder);

        Host.installApp("com.example.other", "Other");
        Context otherApp = context.createPackageContext("com.example.other", 0);
        // Another package sends the completion action with a success status, and that alone must
        // not finish the update.
        otherApp.sendBroadcast(new Intent("PLAY_STORE_UPDATE_COMPLETE").putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper has run, ready is still false, so that outside broadcast was not
        // taken as the result.
        assertFalse(recorder.ready);

        // The only status that counts is the one sent through the session's own receiver, and a
        // failure there ends as PLAY_STORE_INSTALL_FAILED.
        InstallerSession.statusReceiver.sendIntent(context, 0,
                new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EnvironmentCallback.EnvironmentError.PLAY_STORE_INSTALL_FAILED, recorder.error);
        assertFalse(recorder.ready);
    }

    @Test
    public void anEmptyTokenAddsNoAccount()
    {
        AccountRecorder recorder = new AccountRecorder();

        // An empty string is rejected with EMPTY_TOKEN and no account is added.
        new AndroidForWorkAccountSupport(context, admin).addAndroidForWorkAccount("", recorder);
        Await.until(() -> recorder.account != null || recorder.error != null);

        assertEquals(WorkAccountCallback.AddAccountError.EMPTY_TOKEN, recorder.error);
    }

    @Test
    public void theProxyAppliesThePlayStoresManagedConfiguration() throws RemoteException
    {
        DevicePolicyManager dpm = Host.deviceOwner();
        PlayHost.upToDate();
        // Any uid works here as long as the package manager maps it to the Play Store package
        // name.
        int playStoreUid = 10077;
        shadowOf(context.getPackageManager()).setPackagesForUid(playStoreUid, "com.android.vending");

        new ManagedConfigProxyEnabler(context, admin).enableProxy();
        // The service is created and bound directly, and its binder is wrapped in a Messenger to
        // send the request.
        Messenger proxy = new Messenger(Robolectric.buildService(ManagedConfigurationsProxy.class).create().get()
                .onBind(new Intent()));
        Bundle restrictions = new Bundle();
        restrictions.putString("homepage", "https://intranet.example");
        Message message = Message.obtain();
        message.getData().putString("packageName", "com.example.browser");
        message.getData().putBundle("applicationRestrictions", restrictions);
        // Sets the caller's uid to the one mapped to the Play Store, so the message arrives as if
        // that app sent it.
        ShadowBinder.setCallingUid(playStoreUid);
        proxy.send(message);
        // Idling the main looper lets the queued message be handled before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // The restriction bundle ends up stored for the named package under this admin.
        assertEquals("https://intranet.example",
                dpm.getApplicationRestrictions(admin, "com.example.browser").getString("homepage"));
    }
}
