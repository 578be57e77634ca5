package com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems;

import java.io.Serializable;

/**
 * Without fields, parsing keeps no custom keys (they are read from custom_fields_str_json); a
 * non-object value fails.
 */
public class Custom_fields implements Serializable {

    private static final long serialVersionUID = 8316502203584914366L;
}
