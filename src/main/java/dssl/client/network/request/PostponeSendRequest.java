/*
 * Completes a request that had to wait for a login. It is added as a handler to that login, and
 * its outcome decides the waiting request's fate. A successful login makes it execute the request
 * again; a failed or reply-less login is forwarded to the request's handlers as a fresh Response.
 * The done flag keeps a reset after complete or failed from reporting the outcome a second time.
 */
package dssl.client.network.request;

import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.handlers.ResponseHandler;

import java.util.Set;

import timber.log.Timber;

/**
 * Rides on a login started for a request that had no session id: once the login succeeds the
 * request is sent again (same server, path and data, with its handlers). If the login fails, or
 * ends without a reply, the request's handlers hear that failure (failed and reset), since the
 * request itself was dropped before it could finish.
 */
class PostponeSendRequest extends JsonResponseHandler {

    private final Request request;
    private final Set<ResponseHandler> handlers;
    private boolean done = false;

    PostponeSendRequest(Request request, String urlWithoutParams, String dataWithoutSession, Set<ResponseHandler> handlers) {
        this.request = request;
        this.handlers = handlers;
        // Restores the path and data onto the request, so the later execute() sends what was first
        // posted.
        request.url_without_params = urlWithoutParams;
        request.data_without_session = dataWithoutSession;
    }

    @Override
    public void complete(Response response) {
        done = true;
        // execute() clears the cancelled and finished flags and registers the request again, so
        // its handlers see a full run from code 0.
        request.execute();
    }

    @Override
    public void failed(Response response) {
        done = true;
        // A new Response keeps the login's reply away from the request's handlers; only the error
        // is carried over.
        Response failure = new Response(request.server);
        failure.error_result = response.error_result;
        forward(failure, true);
    }

    @Override
    public void reset(Response response) {
        // Reached only when the login finished without a complete or failed, so the handlers hear
        // reset alone, with an empty Response.
        if (!done) {
            done = true;
            forward(new Response(request.server), false);
        }
    }

    /**
     * The session check the executor added to the request is left out: the login's own handlers
     * have already dealt with the server's state.
     */
    private void forward(Response failure, boolean withFailed) {
        for (ResponseHandler handler : handlers) {
            // Handlers are compared by identity, so a null check_expired_handler skips nothing.
            if (handler == request.check_expired_handler) {
                continue;
            }
            // Each handler is guarded separately, so one that throws is logged and the rest are
            // still called.
            try {
                if (withFailed) {
                    handler.failed(failure);
                }
                handler.reset(failure);
            } catch (Exception error) {
                Timber.e(error);
            }
        }
    }
}
