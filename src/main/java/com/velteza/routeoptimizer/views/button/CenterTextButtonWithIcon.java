/*
 * Provides an icon button whose label sits in the centre of a RelativeLayout root, using the base
 * class to inflate and style it and then applying the background selector to that root.
 */
package com.velteza.routeoptimizer.views.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velteza.routeoptimizer.R;

public class CenterTextButtonWithIcon extends ButtonWithIcon {
    public CenterTextButtonWithIcon( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.button_with_icon_relative_layout);

        // Runs after the base constructor, so the layout is inflated and the selector drawable
        // already read.
        rootLayout.setBackgroundDrawable(buttonBackgroundSelectorDrawable);
    }

    public CenterTextButtonWithIcon( Context context, AttributeSet attrs ) {
        // Delegates with defStyle 0 so that the inflating base constructor always runs.
        this(context, attrs, 0);
    }

    public CenterTextButtonWithIcon( Context context ) {
        this(context, null, 0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.custom_button_with_left_icon_and_center_text;
    }
}
