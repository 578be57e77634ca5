package com.velteza.routeoptimizer.data;

import android.content.Context;

import java.util.List;

/**
 * A change made offline that still waits to be sent to the server: a note, a visited/departed
 * mark, a custom data edit or a custom activity.
 */
public interface PendingDataItem {

    int getPendingDataIconDrawableResourceId();

    String getPendingDataDescription();

    long getDataModificationTimestamp();

    /**
     * Every pending item stored in the database, of all four kinds.
     */
    static List<PendingDataItem> getAllPendingDataFromDB(Context context) {
        return DBAdapter.getInstance(context).getPendingDataList();
    }
}
