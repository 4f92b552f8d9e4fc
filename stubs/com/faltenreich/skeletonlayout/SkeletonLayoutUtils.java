// Stand-in for com.faltenreich.skeletonlayout's SkeletonLayoutUtils (not served by Maven Central):
// RecyclerView.applySkeleton, which shows itemCount placeholder rows of a list item layout until
// showOriginal() puts the list's own adapter back.
package com.faltenreich.skeletonlayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class SkeletonLayoutUtils {
    private SkeletonLayoutUtils() {
    }

    /**
     * View.createSkeleton(): puts the view into a SkeletonLayout that takes its place (and layout
     * params) in the parent, and returns that layout.
     */
    public static Skeleton createSkeleton(final View view) {
        SkeletonLayout layout = new SkeletonLayout(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            layout.addView(view);
            return layout;
        }
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(layout, index, params);
        return layout;
    }

    public static Skeleton applySkeleton(final RecyclerView recyclerView, final int listItemLayoutResId, final int itemCount) {
        return new Skeleton() {
            private RecyclerView.Adapter original;
            private boolean shown;

            @Override
            public void showSkeleton() {
                if (!shown) {
                    original = recyclerView.getAdapter();
                    recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        @NonNull
                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                            SkeletonLayout item = new SkeletonLayout(parent.getContext());
                            LayoutInflater.from(parent.getContext()).inflate(listItemLayoutResId, item, true);
                            item.setLayoutParams(new RecyclerView.LayoutParams(item.getChildAt(0).getLayoutParams()));
                            // These placeholder rows show still grey masks with no shimmer, while
                            // the library's list skeleton shimmers by default.
                            item.showSkeleton();
                            return new RecyclerView.ViewHolder(item) {
                            };
                        }

                        @Override
                        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        }

                        @Override
                        public int getItemCount() {
                            return itemCount;
                        }
                    });
                    shown = true;
                }
            }

            @Override
            public void showOriginal() {
                if (shown) {
                    recyclerView.setAdapter(original);
                    shown = false;
                }
            }

            @Override
            public boolean isSkeleton() {
                return shown;
            }
        };
    }
}
