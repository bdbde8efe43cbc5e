/*
 * An ExpandableListView with no behaviour of its own; its only constructor takes inflation
 * attributes, as a layout supplies.
 */
package com.galmetra.android.defaults.els.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** The course screen's chapter list. */
public class CustomExpandableListView extends ExpandableListView {
    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
