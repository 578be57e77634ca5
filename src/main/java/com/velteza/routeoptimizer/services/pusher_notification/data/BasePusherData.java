package com.velteza.routeoptimizer.services.pusher_notification.data;

import java.io.Serializable;

/**
 * What every pushed event carries: the socket id of the connection whose action caused it, so a
 * client can recognise its own changes. The field name equals the JSON key.
 */
public class BasePusherData implements Serializable {

    private static final long serialVersionUID = -4518937313386290815L;

    private String socket_id;

    public String getSocket_id() {
        return socket_id;
    }
}
