package com.velteza.routeoptimizer.ui.fragments;

import android.os.AsyncTask;

import com.velteza.routeoptimizer.data.ActivityStreamItem;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.lib.service.responsedata.AbstractResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.ActivityStreamResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Merges a page of the activity feed (work 47) into the fragment's list, newest first. The first
 * page starts the list over, together with the member's messages still waiting to be sent; later
 * pages are added to it. The page offset then moves past the page, and more pages are left while
 * it is below the feed's total.
 */
class ArrangeActivityStreamTask extends AsyncTask<Void, Void, List<ActivityStreamItem>> {

    private final ActivityStreamFragment fragment;
    private final ActivityStreamResponseData responseData;
    private final boolean isFirstPage;
    private int pageSize;

    ArrangeActivityStreamTask(ActivityStreamFragment fragment, AbstractResponseData responseData) {
        this.fragment = fragment;
        this.responseData = (ActivityStreamResponseData) responseData;
        this.isFirstPage = fragment.currentPageOffset == 0;
    }

    @Override
    protected List<ActivityStreamItem> doInBackground(Void... params) {
        List<ActivityStreamItem> arrangedList = new ArrayList<>();
        if (isFirstPage) {
            arrangedList.addAll(DBAdapter.getInstance(fragment.getContext()).getPendingActivities());
        } else {
            arrangedList.addAll(ActivityStreamFragment.activityStreamList);
        }
        if (responseData.getActivityStreamList() != null) {
            pageSize = responseData.getActivityStreamList().size();
            arrangedList.addAll(responseData.getActivityStreamList());
        }
        Collections.sort(arrangedList, new TimestampDescendingComparator(this));
        return arrangedList;
    }

    @Override
    protected void onPostExecute(List<ActivityStreamItem> arrangedList) {
        ActivityStreamFragment.activityStreamList.clear();
        ActivityStreamFragment.activityStreamList.addAll(arrangedList);

        fragment.currentPageOffset += pageSize;
        fragment.hasMoreItemsToLoad = pageSize > 0 && fragment.currentPageOffset < responseData.getTotal();

        fragment.activityStreamAdapter.notifyDataSetChanged();
        fragment.resetLoadingIndicatorFlags();
        if (isFirstPage) {
            fragment.scrollToTop();
        }
    }
}
