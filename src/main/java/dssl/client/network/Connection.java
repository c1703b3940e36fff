/*
 * Creates network requests of each kind and cancels or fails a server's requests. The factories
 * are static and only construct objects; an injected instance serves the cancel and error methods,
 * which keep no state.
 */
package dssl.client.network;

import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.BackgroundRequest;
import dssl.client.network.request.HttpsRequest;
import dssl.client.network.request.Request;
import dssl.client.network.request.RequestExecutor;
import dssl.client.network.request.RequestGroup;
import dssl.client.restful.Server;

import javax.inject.Inject;

/**
 * Makes the requests servers send and cancels them. Requests run on RequestExecutor's default
 * executor.
 */
public class Connection {

    @Inject
    public Connection() {
    }

    /**
     * An HTTP(S) POST to the server's SDK port; the reply is JSON.
     */
    public static HttpsRequest makeJsonHttpsRequest(Server server) {
        return new HttpsRequest(server);
    }

    /**
     * A request that sends nothing: its handlers run on a worker thread.
     */
    public static Request makeBackgroundRequest(String name) {
        return new BackgroundRequest(name, null);
    }

    public static Request makeBackgroundRequest(String name, Server server) {
        return new BackgroundRequest(name, server);
    }

    public static RequestGroup makeRequestGroup(String name) {
        return new RequestGroup(name);
    }

    /**
     * Drops only the server's requests held by the default executor.
     */
    public void cancelServerRequests(Server server) {
        RequestExecutor.defaultExecutor().removeServerRequests(server);
    }

    /**
     * Fails the handler at once, without a request: failed, then reset.
     */
    public void sendErrorMessageToHandler(Server server, Exception error, JsonResponseHandler handler) {
        // A null handler makes this a no-op.
        if (handler == null) {
            return;
        }
        // The response carries only the server and the error, with no reply body for failed to
        // read.
        Response response = new Response(server);
        response.error_result = error;
        handler.failed(response);
        // reset is called after failed, with the same response.
        handler.reset(response);
    }
}
