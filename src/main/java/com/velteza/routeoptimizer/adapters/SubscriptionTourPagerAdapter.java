/*
 * Supplies ViewPager pages for a subscription tour, one per SubscriptionTourItem, each with an
 * image, an uppercased title and a description. Each page view is added to the container and
 * returned as its own key, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.SubscriptionTourItem;

import java.util.List;

public class SubscriptionTourPagerAdapter extends PagerAdapter {
    private Context context;

    private LayoutInflater layoutInflater;

    private List<SubscriptionTourItem> subscriptionTourItemList;

    public SubscriptionTourPagerAdapter(Context context, List<SubscriptionTourItem> subscriptionTourItemList) {
        this.context = context;
        this.subscriptionTourItemList = subscriptionTourItemList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false so the container's layout params apply, then added by
        // hand below, because a PagerAdapter must add the view to the container itself.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.purchase_tour_item, container, false);
        SubscriptionTourItem subscriptionTourItem = subscriptionTourItemList.get(position);

        ImageView tourStepImageView = (ImageView) layout.findViewById(R.id.tour_item_image_view);
        TextView titleTextView = (TextView) layout.findViewById(R.id.tour_item_title_text_view);
        TextView descriptionTextView = (TextView) layout.findViewById(R.id.tour_item_description_text_view);

        tourStepImageView.setBackgroundResource(subscriptionTourItem.getImageDrawableResourceId());
        titleTextView.setText(subscriptionTourItem.getTitle().toUpperCase());
        descriptionTextView.setText(subscriptionTourItem.getDescription());
        container.addView(layout);
        return layout;
    }

    @Override
    public int getCount() {
        return subscriptionTourItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
