// Stand-in for Huawei ML Kit's MLImageSegmentationSetting. Only body segmentation (type 0) is
// modelled, so the analyzer type is accepted and not kept; exact mode decides the cut-out's edge.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {
    public static final int BODY_SEG = 0;
    private final boolean exact;

    private MLImageSegmentationSetting(boolean exact) {
        this.exact = exact;
    }

    boolean isExact() {
        return exact;
    }

    public static class Factory {
        private boolean exact;

        public Factory setAnalyzerType(int analyzerType) {
            return this;
        }

        public Factory setExact(boolean exact) {
            this.exact = exact;
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting(exact);
        }
    }
}
