/*
 * Times a named operation from construction to close and writes one debug log line with its name,
 * server, attributes and elapsed milliseconds. Callers create it, add attributes while it runs,
 * then call close.
 */
package dssl.client.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Stand-in for a performance trace (a timed, named measurement with attributes, sent to an
 * analytics service in the product). Here it only logs, through Timber, the trace's name, server,
 * attributes and duration when it is closed; nothing is sent anywhere.
 */
public class CustomTrace {

    private final String traceName;
    private final String serverName;
    private final long startedAt;
    /**
     * Keeps insertion order in the log; putting a name again replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    /**
     * The trace starts now.
     */
    public CustomTrace(String traceName, String serverName) {
        this.traceName = traceName;
        this.serverName = serverName;
        this.startedAt = System.currentTimeMillis();
    }

    public void putAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void close() {
        // Each call measures from construction. Example: started at 1000 ms and closed at 1250 ms,
        // it logs 250 ms; a second close logs a longer time.
        Timber.d("trace %s (%s) %s: %d ms", traceName, serverName, attributes, System.currentTimeMillis() - startedAt);
    }
}
