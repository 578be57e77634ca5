/*
 * Base response passed back from service work: a status, a human-readable message, the action name
 * and the request data that produced it. Static builders create status-plus-message responses for
 * failures, and getWorkID maps the action name back to a work id through Work.workActionMap.
 */
package com.velteza.routeoptimizer.lib.service.responses;

import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.work.Work;

import java.io.Serializable;
import java.util.Map;

public class AbstractServerResponse implements Serializable{
    private static final long serialVersionUID = -1632752661821423515L;
    /**
     * Defaults to OK, so a response counts as success unless a status is set explicitly.
     */
    private Statuses status = Statuses.OK;
    private String message;
    private AbstractRequestData abstractRequestData;
    private String action;

    public AbstractRequestData getAbstractRequestData() {
        return abstractRequestData;
    }

    public void setAbstractRequestData(AbstractRequestData abstractRequestData) {
        this.abstractRequestData = abstractRequestData;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public Statuses getStatus() {
        return status;
    }

    public void setStatus(final Statuses status) {
        this.status = status;
    }

    public static AbstractServerResponse buildNoInternetResponse() {
        return buildResponse(Statuses.NO_INET, "Please, check your Internet connection");
    }

    /**
     * Uses ERROR rather than SERVER_ERROR, so callers testing for SERVER_ERROR will not see these
     * responses.
     */
    public static AbstractServerResponse buildServerErrorResponse() {
        return buildResponse(Statuses.ERROR, "Server error");
    }

    public static AbstractServerResponse buildResponse(final Statuses status, final String message) {
        final AbstractServerResponse serverResponse = new AbstractServerResponse();
        serverResponse.setStatus(status);
        serverResponse.setMessage(message);
        return serverResponse;
    }


    /**
     * Scans Work.workActionMap for the first entry whose value equals action and returns its key,
     * or null when no entry matches. A null action throws here, because equals is called on it.
     */
    public Integer getWorkID() {
        for (Map.Entry<Integer, String> entry : Work.workActionMap.entrySet()) {
            if (action.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public enum Statuses {
        OK,
        ERROR,
        SERVER_ERROR,
        NO_INET
    }
}
