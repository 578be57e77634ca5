/*
 * Holds one primitive boolean exposed as setNoteStatus/getNoteStatus; it reads false until set.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

public class NoteDeletedResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 1L;

    private boolean status;

    public void setNoteStatus(boolean status) {
        this.status = status;
    }

    public boolean getNoteStatus() {
        return status;
    }
}
