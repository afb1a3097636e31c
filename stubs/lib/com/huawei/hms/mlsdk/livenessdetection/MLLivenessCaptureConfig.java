// Stand-in for Huawei ML kit's MLLivenessCaptureConfig, written for this app: the options of a liveness capture.
package com.huawei.hms.mlsdk.livenessdetection;

/**
 * Built with Builder. The stand-in capture takes no options into account: it has no camera.
 */
public class MLLivenessCaptureConfig {

    private final int options;

    private MLLivenessCaptureConfig(int options) {
        this.options = options;
    }

    public static class Builder {

        private int options;

        public Builder setOptions(int options) {
            this.options = options;
            return this;
        }

        public MLLivenessCaptureConfig build() {
            return new MLLivenessCaptureConfig(options);
        }
    }
}
