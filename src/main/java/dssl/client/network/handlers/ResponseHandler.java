/*
 * Callbacks that Request.sendResponseToHandlers dispatches by stage code. prepare and running
 * receive the Request; the other four receive its current Response. Each call is wrapped so that a
 * throwing handler is logged and the rest still run.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;
import dssl.client.network.request.Request;

/**
 * Hears the stages of a request. Request codes: running 0 (a pass starts), prepare 9 (just before
 * sending; may set request.ignore), process 3 (data received), complete 2 (success), failed 1
 * (error_result set), reset 5 (finished, on every outcome).
 */
public interface ResponseHandler {

    void prepare(Request request);

    void running(Request request);

    void process(Response response);

    void complete(Response response);

    void failed(Response response);

    void reset(Response response);
}
