package eu.livotov.zxscan;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN scan screen: shows the custom scan layout. The camera and the decoding are the
 * device's part and are not rebuilt here.
 */
public class ScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getIntent().getIntExtra(ZXScanHelper.EXTRA_LAYOUT, 0);
        if (layout != 0) {
            setContentView(layout);
        }
    }
}
