/*
 * Builds a map info balloon that shows an address's alias and name and lets the user tick it as
 * visited. The constructor inflates the balloon layout into an inner LinearLayout and wires up the
 * checkbox and the close button. setData binds an address and fills the texts. The checkbox
 * listener writes the visited flag back to that address and invalidates the parent view so the map
 * redraws. Showing and hiding act on the inner layout, not on the frame itself.
 */
package com.velteza.routeoptimizer.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;

/**
 * A view representing a MapView marker information balloon.
 */
public class BalloonView extends FrameLayout {

    private TextView title;
    private TextView snippet;
    private CheckBox visited;
    private LinearLayout layout;
    private Address address;

    /**
     * Create a new BalloonView.
     *
     * @param context        - The context to use.
     * @param balloonBottomOffset       - The bottom padding (in pixels) to be applied when rendering this view.
     */
    public BalloonView(Context context, int balloonBottomOffset, final View parent) {
        super(context);
        // Left and right padding are fixed at 10 pixels; only the bottom padding comes from the
        // caller.
        setPadding(10, 0, 10, balloonBottomOffset);
        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);
        LayoutInflater v = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to it and returns that root, so the
        // lookups below search inside layout.
        View child = v.inflate(R.layout.balloon, layout);
        title = (TextView) child.findViewById(R.id.balloon_item_title);
        snippet = (TextView) child.findViewById(R.id.balloon_item_snippet);
        visited = (CheckBox) child.findViewById(R.id.balloon_visited_cb);
        visited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before setData is called no address is bound, and toggling the checkbox changes
                // nothing.
                if (address != null) {
                    address.setVisited(isChecked);
                    parent.invalidate();
                }
            }
        });

        final ImageView closeBtn = (ImageView) child.findViewById(R.id.close_img_button);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the inner layout is hidden; a later tap on the marker makes it visible
                // again through setVisibility(boolean).
                layout.setVisibility(GONE);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;

        addView(layout, params);
    }

    public void setVisibility(boolean visibility) {
        layout.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setData(Address item) {
        // The address is stored before setChecked because setChecked fires the listener when the
        // state changes. The listener then writes the same value back to this address rather than
        // to a previous one.
        this.address = item;
        visited.setChecked(item.isVisited());
        layout.setVisibility(VISIBLE);
        // An empty alias means the title shows the name and the snippet is hidden; otherwise the
        // alias is the title and the name becomes the snippet.
        if (!item.getAlias().equals("")) {
            title.setVisibility(VISIBLE);
            title.setText(item.getAlias());
        } else {
            title.setVisibility(VISIBLE);
            title.setText(item.getName());
        }

        if (!item.getAlias().equals("")) {
            snippet.setVisibility(VISIBLE);
            snippet.setText(item.getName());
        } else {
            snippet.setVisibility(GONE);
        }
    }

}
