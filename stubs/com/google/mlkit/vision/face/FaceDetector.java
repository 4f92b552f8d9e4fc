// Stand-in for ML Kit face detection's com.google.mlkit.vision.face.FaceDetector
// (com.google.mlkit:face-detection, not served by Maven Central; its model runs in native code). A plain
// detector instead of the model: a face is a skin-toned region of the picture, at least minFaceSize of
// the picture's width, shaped like a face (about oval, taller than wide); its eyes are the two largest
// non-skin spots in the upper half of that region. An eye is open as far as its spot is tall for its
// width; the head's tilt (Z) comes from the line through the eyes, its turn (Y) and nod (X) from where the
// eyes sit in the face.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetector {
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("The face detector is closed"));
        }
        try {
            return Tasks.forResult(detect(image));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public void close() {
        closed = true;
    }

    /** One region of a mask: its cells, as x, y pairs on the grid, and its bounds. */
    private static final class Region {
        final List<int[]> cells = new ArrayList<>();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;

        int width() {
            return right - left + 1;
        }

        int height() {
            return bottom - top + 1;
        }

        double centerX() {
            double sum = 0;
            for (int[] c : cells) {
                sum += c[0];
            }
            return sum / cells.size();
        }

        double centerY() {
            double sum = 0;
            for (int[] c : cells) {
                sum += c[1];
            }
            return sum / cells.size();
        }
    }

    private List<Face> detect(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int step = Math.max(1, bitmap.getWidth() / 200);
        int gw = bitmap.getWidth() / step;
        int gh = bitmap.getHeight() / step;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean[] skin = new boolean[gw * gh];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                skin[y * gw + x] = isSkin(pixels[y * step * bitmap.getWidth() + x * step]);
            }
        }

        List<Face> faces = new ArrayList<>();
        for (Region region : regions(skin, gw, gh, 0, 0, gw, gh, true)) {
            double fill = region.cells.size() / (double) (region.width() * region.height());
            double aspect = region.height() / (double) region.width();
            if (region.width() < options.minFaceSize * gw || fill < 0.55 || fill > 0.9 || aspect < 0.9 || aspect > 2.0) {
                continue;
            }
            faces.add(face(region, skin, gw, gh));
        }
        return faces;
    }

    /** Skin by colour (the common RGB rule for skin tones in daylight). */
    private static boolean isSkin(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    private Face face(Region head, boolean[] skin, int gw, int gh) {
        // eyes: spots that are not skin, in the band from 15% to 55% of the face's height, inside the face
        int top = head.top + head.height() * 15 / 100;
        int bottom = head.top + head.height() * 55 / 100;
        List<Region> spots = new ArrayList<>();
        for (Region spot : regions(skin, gw, gh, head.left, top, head.right + 1, bottom + 1, false)) {
            boolean inside = spot.left > head.left && spot.right < head.right && spot.top > top && spot.bottom < bottom;
            if (inside && spot.cells.size() >= 4) {
                spots.add(spot);
            }
        }
        Collections.sort(spots, (a, b) -> b.cells.size() - a.cells.size());
        if (spots.size() < 2) {
            return new Face(null, null, 0f, 0f, 0f);
        }
        Region left = spots.get(0).centerX() < spots.get(1).centerX() ? spots.get(0) : spots.get(1);
        Region right = left == spots.get(0) ? spots.get(1) : spots.get(0);
        boolean classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
        double midX = (left.centerX() + right.centerX()) / 2;
        double midY = (left.centerY() + right.centerY()) / 2;
        float roll = (float) Math.toDegrees(Math.atan2(right.centerY() - left.centerY(), right.centerX() - left.centerX()));
        float yaw = (float) ((midX - (head.left + head.right) / 2.0) / (head.width() / 2.0) * 60);
        float pitch = (float) ((0.4 - (midY - head.top) / head.height()) * 150);
        return new Face(classify ? openness(left) : null, classify ? openness(right) : null, pitch, yaw, roll);
    }

    /** How open an eye is: an open eye's spot is about half as tall as wide, a closed one a thin line. */
    private static Float openness(Region eye) {
        double ratio = eye.height() / (double) eye.width();
        return (float) Math.max(0, Math.min(1, (ratio - 0.1) / 0.4));
    }

    /** The 4-connected regions of cells within [x0,x1) x [y0,y1) whose mask value is want. */
    private static List<Region> regions(boolean[] mask, int gw, int gh, int x0, int y0, int x1, int y1, boolean want) {
        List<Region> out = new ArrayList<>();
        boolean[] seen = new boolean[gw * gh];
        int[] queue = new int[gw * gh];
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int start = y * gw + x;
                if (seen[start] || mask[start] != want) {
                    continue;
                }
                Region region = new Region();
                int head = 0;
                int tail = 0;
                queue[tail++] = start;
                seen[start] = true;
                while (head < tail) {
                    int cell = queue[head++];
                    int cx = cell % gw;
                    int cy = cell / gw;
                    region.cells.add(new int[]{cx, cy});
                    region.left = Math.min(region.left, cx);
                    region.right = Math.max(region.right, cx);
                    region.top = Math.min(region.top, cy);
                    region.bottom = Math.max(region.bottom, cy);
                    int[][] next = {{cx - 1, cy}, {cx + 1, cy}, {cx, cy - 1}, {cx, cy + 1}};
                    for (int[] n : next) {
                        if (n[0] >= x0 && n[0] < x1 && n[1] >= y0 && n[1] < y1) {
                            int k = n[1] * gw + n[0];
                            if (!seen[k] && mask[k] == want) {
                                seen[k] = true;
                                queue[tail++] = k;
                            }
                        }
                    }
                }
                out.add(region);
            }
        }
        return out;
    }
}
