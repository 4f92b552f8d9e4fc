// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning decodes in native code that does not load on a JVM): called members only, decoding with ZXing.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface BarcodeScanner {
    Task<List<Barcode>> process(InputImage image);

    void close();
}
