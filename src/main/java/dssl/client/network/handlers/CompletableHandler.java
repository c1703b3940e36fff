/*
 * Bridges a request's handler stages to an RxJava Completable. Because it extends
 * JsonResponseHandler, a reply with success 0 becomes error_result and then arrives here through
 * failed(). The done flag lets only the first of complete, failed or reset reach the emitter.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;

import io.reactivex.CompletableEmitter;

/**
 * Completes the emitter when the request succeeds and fails it with the request's error. A
 * request that ends with neither (for instance one ignored in the background) fails it from
 * reset, so the Completable never hangs.
 */
public class CompletableHandler extends JsonResponseHandler {

    private final CompletableEmitter emitter;
    /**
     * Set by the first terminal stage; for example, complete followed by reset gives onComplete
     * only.
     */
    private boolean done = false;

    public CompletableHandler(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void complete(Response response) {
        if (done) {
            return;
        }
        done = true;
        emitter.onComplete();
    }

    @Override
    public void failed(Response response) {
        if (done) {
            return;
        }
        done = true;
        // A failure with no stored error still carries an exception. tryOnError does not throw
        // when the subscriber has already disposed.
        emitter.tryOnError(response.error_result != null ? response.error_result : new Exception("Request failed."));
    }

    @Override
    public void reset(Response response) {
        if (done) {
            return;
        }
        done = true;
        emitter.tryOnError(new Exception("Request finished without a reply."));
    }
}
