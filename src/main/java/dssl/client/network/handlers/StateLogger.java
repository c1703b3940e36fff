/*
 * Logs each stage of a request at debug level through Timber, prefixed with the given name.
 * prepare and running log the request's description. process logs the whole received text, and
 * complete and reset log just the stage.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;
import dssl.client.network.request.Request;

import timber.log.Timber;

/**
 * Logs each stage of a request under the given name.
 */
public class StateLogger extends BaseResponseHandler {

    private final String name;

    public StateLogger(String name) {
        this.name = name;
    }

    @Override
    public void prepare(Request request) {
        Timber.d("%s: prepare %s", name, request.getDescription());
    }

    @Override
    public void running(Request request) {
        Timber.d("%s: running %s", name, request.getDescription());
    }

    @Override
    public void process(Response response) {
        // The received text is logged in full; it is "null" when no reply text exists.
        Timber.d("%s: process %s", name, response.received_string);
    }

    @Override
    public void complete(Response response) {
        Timber.d("%s: complete", name);
    }

    @Override
    public void failed(Response response) {
        // A failure without an error object is logged as "null".
        Timber.d("%s: failed %s", name, response.error_result == null ? null : response.error_result.getMessage());
    }

    @Override
    public void reset(Response response) {
        Timber.d("%s: reset", name);
    }
}
