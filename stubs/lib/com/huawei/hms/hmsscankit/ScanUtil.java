// Stand-in for Huawei scan kit's ScanUtil, written for this app: starts ScanKitActivity for a result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    /** Key of the HmsScan in the result Intent of ScanKitActivity. */
    public static final String RESULT = "SCAN_RESULT";
    /** Key of the options' mode in the Intent that starts ScanKitActivity. */
    static final String SCAN_FORMAT_VALUE = "ScanFormatValue";

    /**
     * Starts the scan; the activity's onActivityResult gets the request code back, with
     * RESULT_OK and an HmsScan under RESULT, or RESULT_CANCELED.
     */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        intent.putExtra(SCAN_FORMAT_VALUE, options == null ? 0 : options.mode);
        activity.startActivityForResult(intent, requestCode);
    }
}
