/*
 * Holds the outcome of one pass of a request. HttpsRequest fills the bytes, text, status or error.
 * Request.sendResponseToHandlers derives the text from the bytes when only bytes were set, and a
 * handler's process() may set error_result to turn a reply into a failure.
 */
package dssl.client.network;

import android.os.Handler;
import android.os.Looper;

import dssl.client.restful.Server;

import java.io.ByteArrayOutputStream;

/**
 * What one pass of a request brought back: the raw bytes and their text, the HTTP status, or the
 * error that ended it. The server is the one the request was sent to.
 */
public class Response {

    public Server server;
    public ByteArrayOutputStream received_bytes = null;
    public String received_string = null;
    /**
     * JsonResponseHandler and SimpleSuccessHandler set this from process() when a received reply
     * reports an error.
     */
    public Exception error_result = null;
    /**
     * Stays 0 when no HTTP status was read, for instance when connecting failed.
     */
    public int status_code = 0;

    public Response(Server server) {
        this.server = server;
    }

    /**
     * Runs the action on the main thread.
     */
    public void post(Runnable action) {
        // Handler.post always queues the action on the main looper, so it runs later even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }
}
