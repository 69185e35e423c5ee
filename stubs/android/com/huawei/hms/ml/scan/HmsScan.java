// Stand-in for Huawei HMS ScanKit: com.huawei.hms.ml.scan.HmsScan, one code read from a picture.
// Only what the app reads: the code's text.
package com.huawei.hms.ml.scan;

public class HmsScan {

    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
