/*
 * Holds requests that wait for one shared event, such as a login, in an insertion-ordered map of
 * lists, and releases them all at once. It overrides execute and cancel, so running or cancelling
 * the group acts on the held requests and never on the group itself.
 */
package dssl.client.network.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds requests that wait for something, each under a key; a key may hold several requests.
 * execute() runs every held request once, in the order they were added, and empties the group;
 * cancel() cancels them and empties it.
 */
public class RequestGroup extends Request {

    private final String name;
    private final LinkedHashMap<String, List<Request>> requests = new LinkedHashMap<String, List<Request>>();

    public RequestGroup(String name) {
        // A group has no server of its own; it only holds other requests.
        super(null);
        this.name = name;
    }

    public void addRequest(String key, Request request) {
        synchronized (requests) {
            List<Request> list = requests.get(key);
            if (list == null) {
                list = new ArrayList<Request>();
                requests.put(key, list);
            }
            // Adding the same request twice under a key keeps both entries, so it would be
            // executed twice.
            list.add(request);
        }
    }

    /**
     * The group is emptied under the lock, and the requests are run outside it. A request added
     * while they run stays for the next execute() or cancel(), and a request that adds itself back
     * cannot deadlock.
     */
    private List<Request> takeAll() {
        List<Request> all = new ArrayList<Request>();
        synchronized (requests) {
            for (Map.Entry<String, List<Request>> entry : requests.entrySet()) {
                all.addAll(entry.getValue());
            }
            requests.clear();
        }
        return all;
    }

    @Override
    public void execute() {
        // The order runs by key, then within a key. For example, adding A under k1, B under k2 and
        // C under k1 runs A, C, B.
        for (Request request : takeAll()) {
            request.execute();
        }
    }

    @Override
    public void cancel() {
        for (Request request : takeAll()) {
            request.cancel();
        }
    }

    @Override
    public String getDescription() {
        return name;
    }
}
