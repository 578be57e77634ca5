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
        // rhs minus lhs sorts newest first: lhs 100 and rhs 200 give 100, so rhs comes before lhs.
        return (int) (rhs.getTimestamp() - lhs.getTimestamp());
    }
}
