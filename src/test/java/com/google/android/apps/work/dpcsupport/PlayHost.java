package com.google.android.apps.work.dpcsupport;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.google.android.gms.auth.account.WorkAccountClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play as the tests play it: the installed Play Store and Play Services, and the work
 * account service of Play Services, which registers the work authenticator and adds the work
 * account in the device's AccountManager when asked.
 */
@Implements(WorkAccountClient.class)
public class PlayHost
{
    public static final String WORK_ACCOUNT_TYPE = "com.google.work";

    /** Installs a Google package with the given version, signed with the given signature. */
    public static void install(String packageName, int versionCode, Signature signature)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.signatures = new Signature[] {signature};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A set-up device with the Play Store and Play Services at or above every version asked for. */
    public static void upToDate()
    {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        install("com.android.vending", 90000000, PlayStoreSignatures.releaseSignature);
        install("com.google.android.gms", 250000000, new Signature("0a0b0c"));
    }

    @Implementation
    protected Task<Void> setWorkAuthenticatorEnabled(boolean enabled)
    {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator(WORK_ACCOUNT_TYPE);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Account> addWorkAccount(String token)
    {
        Account account = new Account("work-" + token + "@managed.example", WORK_ACCOUNT_TYPE);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        return Tasks.forResult(account);
    }
}
