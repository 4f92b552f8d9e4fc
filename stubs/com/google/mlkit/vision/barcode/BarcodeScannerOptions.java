// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning decodes in native code that does not load on a JVM): called members only, decoding with ZXing.
package com.google.mlkit.vision.barcode;

/** The barcode formats to look for, as a bit mask of Barcode.FORMAT_* (0: all). */
public class BarcodeScannerOptions {
    private final int barcodeFormats;

    private BarcodeScannerOptions(int barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    int getBarcodeFormats() {
        return barcodeFormats;
    }

    public static class Builder {
        private int barcodeFormats = Barcode.FORMAT_ALL_FORMATS;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            barcodeFormats = formats;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(barcodeFormats);
        }
    }
}
