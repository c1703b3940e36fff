/*
 * Gives all six ResponseHandler stages empty bodies. JsonResponseHandler, and through it
 * CompletableHandler, SimpleSuccessHandler and PostponeSendRequest, build on it, as does
 * StateLogger.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;
import dssl.client.network.request.Request;

/**
 * A handler that does nothing at any stage; subclasses override the stages they need.
 */
public class BaseResponseHandler implements ResponseHandler {

    @Override
    public void prepare(Request request) {
    }

    @Override
    public void running(Request request) {
    }

    @Override
    public void process(Response response) {
    }

    @Override
    public void complete(Response response) {
    }

    @Override
    public void failed(Response response) {
    }

    @Override
    public void reset(Response response) {
    }
}
