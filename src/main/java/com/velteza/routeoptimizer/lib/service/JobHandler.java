/*
 * Serializable holder that pairs an IntentFilter with a Work item through plain getters and
 * setters with no checks, so either field stays null until set.
 */
package com.velteza.routeoptimizer.lib.service;

import android.content.IntentFilter;

import com.velteza.routeoptimizer.lib.service.work.Work;

import java.io.Serializable;

public class JobHandler implements Serializable {

    // ------------------------------------------------------
    // Private static const members
    //-------------------------------------------------------

    private static final long serialVersionUID = 5513079820152975960L;

    // ------------------------------------------------------
    // Private members
    //-------------------------------------------------------

    private IntentFilter intentFilter;
    /**
     * The work to run; this class only stores it next to the filter and does not link the two.
     */
    private Work work;

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public void setIntentFilter(IntentFilter intentFilter) {
        this.intentFilter = intentFilter;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }
}
