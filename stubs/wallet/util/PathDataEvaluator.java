// Stand-in for androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat.PathDataEvaluator
// (vectordrawable-animated 1.1.0), which is package-private: interpolates path data between two node arrays.
package wallet.util;

import android.animation.TypeEvaluator;

import androidx.core.graphics.PathParser;

/**
 * Only a no-argument constructor; the library's class can also take a node array to reuse.
 */
final class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
    private PathParser.PathDataNode[] nodeArray;

    @Override
    public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startPathData,
            PathParser.PathDataNode[] endPathData) {
        if (!PathParser.canMorph(startPathData, endPathData)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }
        if (nodeArray == null || !PathParser.canMorph(nodeArray, startPathData)) {
            nodeArray = PathParser.deepCopyNodes(startPathData);
        }
        PathParser.interpolatePathDataNodes(nodeArray, startPathData, endPathData, fraction);
        return nodeArray;
    }
}
