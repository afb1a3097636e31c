// Stand-in for Huawei ML kit's MLLivenessCaptureResult, written for this app: the face picture a liveness capture took.
package com.huawei.hms.mlsdk.livenessdetection;

import android.graphics.Bitmap;

public class MLLivenessCaptureResult {

    private final Bitmap bitmap;

    MLLivenessCaptureResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The captured face picture.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
