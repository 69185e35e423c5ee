// Stand-in for Huawei HMS ScanKit: com.huawei.hms.ml.scan.HmsScanAnalyzerOptions and its Creator.
// Holds the asked scan types (0 = every format) and photo mode (look harder, for camera pictures).
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public final int[] scanTypes;
    public final boolean photoMode;

    public HmsScanAnalyzerOptions(int[] scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    public static class Creator {
        public int[] scanTypes = {0};
        public boolean photoMode;

        public Creator setHmsScanTypes(int type, int... more) {
            int[] types = new int[1 + more.length];
            types[0] = type;
            System.arraycopy(more, 0, types, 1, more.length);
            scanTypes = types;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, photoMode);
        }
    }
}
