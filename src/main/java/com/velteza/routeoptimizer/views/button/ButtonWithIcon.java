/*
 * Provides a base for compound buttons made of an icon and a label inside a LinearLayout. Each
 * subclass supplies the layout to inflate. The three-argument constructor does the inflation and
 * reads the styled attributes: background selector, text, icon and a colour applied to both icon
 * and text. Subclasses then attach the stored background to their own root view.
 */
package com.velteza.routeoptimizer.views.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;

public abstract class ButtonWithIcon extends LinearLayout {
    /**
     * Read from the attributes but left for subclasses to apply, since only they know which view
     * is the root.
     */
    protected Drawable       buttonBackgroundSelectorDrawable;
    protected ImageView      buttonIconImageView;
    protected TextView       buttonTextTextView;

    public ButtonWithIcon( Context context ) {
        super(context);
    }

    /**
     * Only this constructor inflates and binds the views. The one- and two-argument base
     * constructors leave the view fields null, so subclasses route through this one.
     */
    public ButtonWithIcon( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);

        // getLayoutId is called while the subclass is still under construction, so implementations
        // must return a constant rather than depend on subclass fields.
        inflate(context, getLayoutId(), this);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.LeftTextButtonWithIcon, 0, 0);

        // Attributes are read by index: 0 background, 1 text, 2 icon, 3 colour. White is the
        // fallback colour when index 3 is unset.
        buttonBackgroundSelectorDrawable = attributeArray.getDrawable(0);
        String buttonText = attributeArray.getString(1);
        Drawable buttonIconDrawable = attributeArray.getDrawable(2);
        int buttonTextColor = attributeArray.getColor(3, context.getResources().getColor(R.color.white));
        // Recycled once all values are copied out, before the views are touched.
        attributeArray.recycle();

        buttonIconImageView = (ImageView)findViewById(R.id.button_icon_image_view);
        // Tints the icon with the same colour as the text.
        buttonIconImageView.setColorFilter(buttonTextColor);

        buttonTextTextView = (TextView)findViewById(R.id.button_text_text_view);
        buttonTextTextView.setTextColor(buttonTextColor);

        buttonIconImageView.setImageDrawable(buttonIconDrawable);
        buttonTextTextView.setText(buttonText);

        setClickable(true);
    }

    public ButtonWithIcon( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    /**
     * Works only on instances built through the three-argument constructor, where the label view
     * is assigned.
     */
    public void setText( String text ) {
        buttonTextTextView.setText(text);
    }

    protected abstract int getLayoutId();
}
