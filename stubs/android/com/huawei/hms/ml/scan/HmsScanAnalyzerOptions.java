// Stand-in for Huawei HMS ScanKit: com.huawei.hms.ml.scan.HmsScanAnalyzerOptions and its Creator.
// Holds the photo mode (look harder, for camera pictures); the asked scan types are taken, not kept.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public final boolean photoMode;

    public HmsScanAnalyzerOptions(boolean photoMode) {
        this.photoMode = photoMode;
    }

    public static class Creator {
        public boolean photoMode;

        public Creator setHmsScanTypes(int type, int... more) {
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(photoMode);
        }
    }
}
