// Stand-in for com.faltenreich.skeletonlayout (not served by Maven Central): a view or list that
// can show grey placeholder shapes instead of its content while data loads.
package com.faltenreich.skeletonlayout;

public interface Skeleton {
    void showSkeleton();

    void showOriginal();

    boolean isSkeleton();
}
