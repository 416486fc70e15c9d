package com.melrenex.materialdesignlibs.vendors.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Material floating action button: an image button that keeps a line-morphing state (0 or 1).
 * The state is only stored; no icon animation is drawn.
 */
public class FloatingActionButton extends android.widget.ImageButton {

    private int mLineMorphingState = 0;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLineMorphingState() {
        return mLineMorphingState;
    }

    public void setLineMorphingState(int state, boolean animate) {
        mLineMorphingState = state;
    }
}
