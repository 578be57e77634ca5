package com.velteza.routeoptimizer.ui.fragments;

import com.velteza.routeoptimizer.data.ActivityStreamItem;

import java.util.Comparator;

class TimestampDescendingComparator implements Comparator<ActivityStreamItem>
{
    final ArrangeActivityStreamTask arrangeTask;

    TimestampDescendingComparator(ArrangeActivityStreamTask arrangeTask)
    {
        this.arrangeTask = arrangeTask;
    }

    @Override
    public int compare(ActivityStreamItem lhs, ActivityStreamItem rhs)
    {
        // Comparing rhs to lhs sorts newest first: lhs 100 and rhs 200 give a positive value, so rhs comes before lhs.
        return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
    }
}
