/*
 * initDatas builds the row from the adapter, one item per position in order, inside a single
 * LinearLayout, the one child a HorizontalScrollView allows. A tap rebuilds the whole row from the
 * same adapter before reporting. The listener therefore gets the new view now in the row, not the
 * tapped one, which has been removed.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row with one item view per user of the adapter; a tap binds the items afresh and reports the tapped
 * item's fresh view and its position.
 */
public class TbcHorizontalScrollView extends HorizontalScrollView {
    private final LinearLayout container;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public TbcHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        addView(container);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void initDatas(HorizontalScrollViewAdapter adapter) {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, container);
            // Without a listener a tap does nothing, and the row is not rebuilt.
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // Every item back to its default look, so that only the tapped one shows as chosen.
                    initDatas(adapter);
                    // position is captured per item, so it picks the fresh view in the same slot.
                    onItemClickListener.onClick(container.getChildAt(position), position);
                }
            });
            container.addView(item);
        }
    }
}
