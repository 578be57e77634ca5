/*
 * Orders pending data items newest first, comparing the second item's modification timestamp with
 * the first's.
 */
package com.velteza.routeoptimizer.ui.activities;

import com.velteza.routeoptimizer.data.PendingDataItem;

import java.util.Comparator;

class PendingDataItemComparator implements Comparator<PendingDataItem> {
    @Override
    public int compare(PendingDataItem item1, PendingDataItem item2) {
        return Long.compare(item2.getDataModificationTimestamp(), item1.getDataModificationTimestamp());
    }
}
