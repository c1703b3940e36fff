/*
 * Labels a request by the name given to it: getDescription returns that name in place of the class
 * name, path and server that Request builds, so logs such as StateLogger's show it.
 */
package dssl.client.network.request;

import dssl.client.restful.Server;

/**
 * A request that sends nothing: RequestExecutor runs its handlers on a worker thread with an
 * empty reply (codes 0, 9, 3, 2 and 5).
 */
public class BackgroundRequest extends Request {

    private final String name;

    public BackgroundRequest(String name, Server server) {
        super(server);
        this.name = name;
    }

    @Override
    public String getDescription() {
        return name;
    }
}
