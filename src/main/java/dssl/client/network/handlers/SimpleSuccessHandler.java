/*
 * Sorts a request's outcome into success and failure for a receptor that may go away. Its
 * process() replaces JsonResponseHandler's check with a stricter one and reports success directly.
 * Failures are only recorded in error_result, so they reach the receptor through failed(). The
 * abstract methods receive the live receptor, never null.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Reports a reply {"success":1} to processSuccess and every other outcome (success 0, a reply
 * that is not JSON, a transport error) to processFailure, once. The receptor is held weakly; once
 * it is gone nothing is reported.
 */
public abstract class SimpleSuccessHandler<T> extends JsonResponseHandler {

    private final WeakReference<T> weakReceptor;

    public SimpleSuccessHandler(T receptor) {
        this.weakReceptor = new WeakReference<T>(receptor);
    }

    protected abstract void processSuccess(T receptor);

    protected abstract void processFailure(T receptor);

    @Override
    public void process(Response response) {
        try {
            // Any exception while parsing, such as one from a missing body, becomes error_result.
            JSONObject json = new JSONObject(response.received_string);
            // A missing "success" key counts as failure here (default 0). In JsonResponseHandler
            // the same missing key counts as success.
            if (json.optInt("success", 0) != 1) {
                response.error_result = new Exception(json.optString("error_code", ""));
                return;
            }
        } catch (Exception error) {
            response.error_result = error;
            return;
        }
        // The receptor may have been collected while the request was in flight; then the success
        // is dropped silently.
        T receptor = weakReceptor.get();
        if (receptor != null) {
            processSuccess(receptor);
        }
    }

    @Override
    public void failed(Response response) {
        // The receptor is looked up again for the failure, because it may have been collected
        // since the request was sent.
        T receptor = weakReceptor.get();
        if (receptor != null) {
            processFailure(receptor);
        }
    }
}
