// Stand-in for Huawei scan kit's ScanKitActivity, written for this app: there is no camera, so it finishes at once, with the result given to it beforehand or RESULT_CANCELED.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Scans nothing by itself. A code put in with setNextResult is what the next started scan
 * "reads": it finishes with RESULT_OK and that HmsScan under ScanUtil.RESULT ("SCAN_RESULT").
 * Without one it finishes with RESULT_CANCELED, as when the user backs out of a scan.
 */
public class ScanKitActivity extends Activity {

    private static HmsScan sNextResult;

    /**
     * Sets the code the next started scan returns; it is used once.
     */
    public static synchronized void setNextResult(HmsScan scan) {
        sNextResult = scan;
    }

    private static synchronized HmsScan takeNextResult() {
        HmsScan scan = sNextResult;
        sNextResult = null;
        return scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HmsScan scan = takeNextResult();
        if (scan == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(ScanUtil.RESULT, scan);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
