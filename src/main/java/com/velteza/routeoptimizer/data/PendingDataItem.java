package com.velteza.routeoptimizer.data;

/**
 * A change made offline that still waits for upload: a note, a visited/departed mark, a custom-data
 * edit or a custom activity.
 */
public interface PendingDataItem {

    int getPendingDataIconDrawableResourceId();

    String getPendingDataDescription();

    long getDataModificationTimestamp();
}
