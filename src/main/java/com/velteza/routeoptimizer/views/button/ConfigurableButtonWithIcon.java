/*
 * Provides an icon button on the left-text layout whose label gravity depends on the device. It
 * centres the text when AppUtils.isTablet reports a tablet and left-aligns it otherwise, after
 * applying the background selector to the LinearLayout root.
 */
package com.velteza.routeoptimizer.views.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.utils.AppUtils;

public class ConfigurableButtonWithIcon extends ButtonWithIcon {

    public ConfigurableButtonWithIcon( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.button_with_icon_linear_layout);

        rootLayout.setBackgroundDrawable(buttonBackgroundSelectorDrawable);
        // Overrides whatever gravity the inflated layout declares for the label.
        buttonTextTextView.setGravity(AppUtils.isTablet(context) ? Gravity.CENTER : Gravity.LEFT);
    }

    public ConfigurableButtonWithIcon( Context context, AttributeSet attrs ) {
        // Both shorter constructors forward here with defStyle 0 so that inflation and attribute
        // reading happen.
        this(context, attrs, 0);
    }

    public ConfigurableButtonWithIcon( Context context ) {
        this(context, null, 0);
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with LeftTextButtonWithIcon; only the gravity rule differs.
        return R.layout.custom_button_with_left_icon_and_left_text;
    }
}
