/*
 * Carries one primitive long id, read via getNoteServerId, that stays 0 until setNoteServerId is
 * called.
 */
package com.velteza.routeoptimizer.lib.service.responsedata;

public class NoteAddedResponseData implements AbstractResponseData {

    private static final long serialVersionUID = 1L;

    private long noteServerId;

    public void setNoteServerId(long id) {
        noteServerId = id;
    }

    public long getNoteServerId() {
        return noteServerId;
    }
}
