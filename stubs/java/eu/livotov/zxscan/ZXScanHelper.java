package eu.livotov.zxscan;

import android.app.Activity;
import android.content.Intent;

/**
 * STAND-IN for the zxscan QR code scanner library, which no registry serves. It keeps the calls
 * that the app makes: the scan starts {@link ScanActivity} for a result, and the scanned text is
 * read back from that result. Reading the camera is the device's part; whoever plays it (a test)
 * answers the scan with the text in the {@link #RESULT_SCANNED_CODE} extra.
 */
public final class ZXScanHelper {
    public static final String RESULT_SCANNED_CODE = "eu.livotov.zxscan.SCANNED_CODE";
    static final String EXTRA_PLAY_SOUND = "eu.livotov.zxscan.PLAY_SOUND";
    static final String EXTRA_LAYOUT = "eu.livotov.zxscan.LAYOUT";

    private static boolean playSoundOnRead = true;
    private static int customScanLayout;

    private ZXScanHelper() {
    }

    public static void setPlaySoundOnRead(boolean play) {
        playSoundOnRead = play;
    }

    public static void setCustomScanLayout(int layoutId) {
        customScanLayout = layoutId;
    }

    public static void scan(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanActivity.class)
                .putExtra(EXTRA_PLAY_SOUND, playSoundOnRead)
                .putExtra(EXTRA_LAYOUT, customScanLayout);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The scanned text, or null when the result carries none. */
    public static String getScannedCode(Intent data) {
        return data == null ? null : data.getStringExtra(RESULT_SCANNED_CODE);
    }
}
