package com.velteza.routeoptimizer.ui.fragments;

import android.os.AsyncTask;

import com.velteza.routeoptimizer.data.ActivityStreamItem;

/**
 * Adds the member's typed message to the activity feed: it is kept in the temporary table, shown
 * at the top of the feed, and SendCustomActivityService sends it (work 50).
 */
class AddCustomActivityTask extends AsyncTask<Void, Void, ActivityStreamItem> {

    private final ActivityStreamFragment fragment;

    AddCustomActivityTask(ActivityStreamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ActivityStreamItem doInBackground(Void... params) {
        return fragment.saveCustomActivityInTempTable();
    }

    @Override
    protected void onPostExecute(ActivityStreamItem activityStreamItem) {
        ActivityStreamFragment.activityStreamList.add(0, activityStreamItem);
        fragment.activityStreamAdapter.notifyDataSetChanged();
        fragment.clearMessageEditText();
        fragment.startCustomActivitySenderService();
        fragment.scrollToTop();
    }
}
