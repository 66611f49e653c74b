/*
 * Reserves space for dividers between RecyclerView items and paints them in one orientation,
 * choosing item by item whether a divider goes before the item. getItemOffsets and onDraw both ask
 * shouldDrawDivider, so the space kept before an item matches the divider painted there. Holders
 * that implement DividerFilter decide for themselves; all others get showDividerByDefault. Extra
 * edge padding is added before the first content item and after the last.
 */
package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The theme's android listDivider drawable; its intrinsic height or width sets the divider
     * thickness.
     */
    private Drawable divider;
    /**
     * Applies to holders that do not implement DividerFilter; starts false.
     */
    private boolean showDividerByDefault;
    private int orientation;

    /**
     * When true, position 0 counts as a header, so the leading edge padding goes on position 1.
     */
    private boolean hasHeader;

    private int dividerPadding;
    private int edgePadding;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        final TypedArray array = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.listDivider });
        divider = array.getDrawable(0);
        array.recycle();

        // Both callbacks branch only on VERTICAL versus anything else, so any other value is
        // rejected here.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL)
            throw new IllegalArgumentException("invalid orientation");

        this.orientation = orientation;
        hasHeader = true;
        // Divider padding and edge padding share one size taken from the material_padding
        // dimension.
        dividerPadding = edgePadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
    }

    private boolean shouldDrawDivider(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

        if (holder instanceof DividerFilter) {
            return ((DividerFilter) holder).shouldDivide();
        }
        else {
            return showDividerByDefault;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        int leadingPadding = 0;
        int trailingPadding = 0;

        // Because of the else, an item that is both the first content item and the last gets only
        // the leading padding.
        if (itemPosition == (hasHeader ? 1 : 0)) {
            leadingPadding = edgePadding;
        }
        else if (itemPosition == itemCount - 1) {
            trailingPadding = edgePadding;
        }

        // Position 0 never gets a divider; with a header, 5 items, both paddings 16 and a 2 px
        // vertical divider, position 1 gets top 16+16+2 = 34, position 2 top 18, and position 4
        // top 18 with bottom 16.
        if (itemPosition > 0 && shouldDrawDivider(view, parent)) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, leadingPadding + dividerPadding + divider.getIntrinsicHeight(), 0, trailingPadding);
            } else {
                outRect.set(leadingPadding + dividerPadding + divider.getIntrinsicWidth(), 0, trailingPadding, 0);
            }
        }
        else {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, leadingPadding, 0, trailingPadding);
            } else {
                outRect.set(leadingPadding, 0, trailingPadding, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            final int dh = divider.getIntrinsicHeight();

            // Starts at the second attached child; i counts children currently laid out, not
            // adapter positions.
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                if (!shouldDrawDivider(child, parent))
                    continue;

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // Adds the translation, rounded to the nearest pixel, so the divider moves with
                // item animations.
                final int transY = (int)(child.getTranslationY() + 0.5f);
                // The divider fills the end of the offset space reserved in getItemOffsets,
                // which lies just above the child's top margin.
                final int bottom = child.getTop() - params.topMargin + transY;
                final int top = bottom - dh;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
        else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            final int dw = divider.getIntrinsicWidth();

            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                if (!shouldDrawDivider(child, parent))
                    continue;

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                final int transX = (int)(child.getTranslationX() + 0.5f);
                // Mirrors the vertical case: the divider ends at the child's left edge minus its
                // left margin and is dw pixels wide.
                final int right = child.getLeft() - params.leftMargin + transX;
                final int left = right - dw;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Implemented by view holders that decide for themselves whether a divider precedes their
     * item.
     */
    public static interface DividerFilter {
        boolean shouldDivide();
    }
}
