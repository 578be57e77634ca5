/*
 * Recolours and strips a SearchView by walking its whole view tree and changing every ImageView or
 * EditText it finds. Each helper looks the views up again on every call, so it can be run after
 * the SearchView has been inflated or rebuilt.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Styles a SearchView shown on a dark bar: white icons, white text and a hint without the
 * magnifier icon.
 */
public class UIUtils {

    /**
     * Only static helpers, so no instance is made.
     */
    private UIUtils() {
    }

    public static void applyWhiteTintOnImageView(Context context, SearchView searchView) {
        // ContextCompat resolves the colour the same way on old and new API levels.
        int white = ContextCompat.getColor(context, android.R.color.white);
        for (ImageView imageView : findViews(searchView, ImageView.class)) {
            imageView.setColorFilter(white);
        }
    }

    public static void removeHintIconsFromEditTextsAndMakeItWhite(Context context, SearchView searchView) {
        int white = ContextCompat.getColor(context, android.R.color.white);
        // The magnifier's id belongs to the framework and is not in R, so it is looked up by name
        // at run time. When that finds nothing, the null check skips hiding it.
        int magIconId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        View magIcon = searchView.findViewById(magIconId);
        if (magIcon != null) {
            magIcon.setVisibility(View.GONE);
        }
        for (EditText editText : findViews(searchView, EditText.class)) {
            // The plain text of the hint drops the icon span SearchView puts before it.
            CharSequence hint = editText.getHint();
            if (hint != null) {
                editText.setHint(hint.toString().trim());
            }
            // Removes any left, top, right and bottom drawables the field carries.
            editText.setCompoundDrawables(null, null, null, null);
            editText.setTextColor(white);
            editText.setHintTextColor(white);
        }
    }

    /**
     * Depth-first and root first, so the SearchView itself counts too. For a layout holding an
     * EditText and then two ImageViews, asking for ImageView returns both in layout order.
     */
    private static <T extends View> List<T> findViews(View view, Class<T> type) {
        List<T> views = new ArrayList<T>();
        if (type.isInstance(view)) {
            views.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(findViews(group.getChildAt(i), type));
            }
        }
        return views;
    }
}
