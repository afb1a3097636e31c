// Stand-in for Huawei scan kit's HmsScanAnalyzerOptions, written for this app: which codes a scan looks for.
package com.huawei.hms.ml.scan;

/**
 * Scan options, built with Creator. mode is passed to the scan activity under "ScanFormatValue".
 */
public class HmsScanAnalyzerOptions {

    /** Code types to look for; 0 means every type. */
    public final int mode;

    private HmsScanAnalyzerOptions(int mode) {
        this.mode = mode;
    }

    public static class Creator {

        /**
         * Options that look for every code type.
         */
        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(0);
        }
    }
}
