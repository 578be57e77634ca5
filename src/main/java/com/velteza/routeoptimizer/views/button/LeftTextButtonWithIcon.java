/*
 * Provides an icon button with left-aligned text, inflating the left-icon, left-text layout
 * through the base class and applying the background selector to its LinearLayout root.
 */
package com.velteza.routeoptimizer.views.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velteza.routeoptimizer.R;

public class LeftTextButtonWithIcon extends ButtonWithIcon {
    public LeftTextButtonWithIcon( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.button_with_icon_linear_layout);

        // Applied after the base constructor has inflated the layout and read the drawable from
        // the attributes.
        rootLayout.setBackgroundDrawable(buttonBackgroundSelectorDrawable);
    }

    public LeftTextButtonWithIcon( Context context, AttributeSet attrs ) {
        // Forwards with defStyle 0 so the inflating base constructor always runs.
        this(context, attrs, 0);
    }

    public LeftTextButtonWithIcon( Context context ) {
        this(context, null, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.custom_button_with_left_icon_and_left_text;
    }
}
