/* Stand-in for the New Relic agent's TraceFieldInterface, the marker its weaving adds to
 * instrumented classes. No code here calls a member of it, so it declares none. */
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
