/*
 * Sets the list's layout height to the summed height of its rows. It recalculates inside onDraw
 * whenever the item count changes.
 */
package com.quarero.app.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView {
    private ViewGroup.LayoutParams params;
    private int old_count = 0;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Comparing with old_count limits resizing to draws that follow a count change.
        // setLayoutParams then requests a new layout pass.
        if (getCount() != old_count) {
            old_count = getCount();
            params = getLayoutParams();
            int count = getCount();
            int totalHeight = 0;
            View view;

            for (int index = 0; index < count; index++) {
                view = getChildAt(index);

                // getChildAt returns null beyond the rows currently attached, so only those rows
                // add their measured height plus a divider. For example, three 40px rows with 1px
                // dividers give 123.
                if (view != null) {
                    totalHeight += view.getMeasuredHeight() + getDividerHeight();
                }
            }

            params.height = totalHeight;
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
