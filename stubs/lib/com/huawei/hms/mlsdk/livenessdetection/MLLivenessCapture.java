// Stand-in for Huawei ML kit's MLLivenessCapture, written for this app: there is no camera, so a capture hands its callback a plain grey bitmap as the face.
package com.huawei.hms.mlsdk.livenessdetection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * startDetect succeeds at once, on the activity's UI thread, with a small solid bitmap
 * (FACE_WIDTH x FACE_HEIGHT) in place of the camera's picture of the face.
 */
public class MLLivenessCapture {

    private static final int FACE_WIDTH = 120;
    private static final int FACE_HEIGHT = 160;

    private static MLLivenessCapture sInstance;

    private MLLivenessCaptureConfig mConfig;

    private MLLivenessCapture() {
    }

    public static synchronized MLLivenessCapture getInstance() {
        if (sInstance == null) {
            sInstance = new MLLivenessCapture();
        }
        return sInstance;
    }

    /**
     * Options for the following captures.
     */
    public void setConfig(MLLivenessCaptureConfig config) {
        mConfig = config;
    }

    public void startDetect(Activity activity, Callback callback) {
        activity.runOnUiThread(() -> {
            Bitmap face = Bitmap.createBitmap(FACE_WIDTH, FACE_HEIGHT, Bitmap.Config.ARGB_8888);
            face.eraseColor(Color.LTGRAY);
            callback.onSuccess(new MLLivenessCaptureResult(face));
        });
    }

    /**
     * Told how a capture ended.
     */
    public interface Callback {

        void onSuccess(MLLivenessCaptureResult result);

        void onFailure(int errorCode);
    }
}
