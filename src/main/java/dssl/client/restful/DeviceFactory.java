/*
 * Makes Registrator objects from stored server rows and CloudCamera objects from a connection key,
 * attaching each to the shared Connection and the lazily built Tube before anything else is set.
 * Missing ports in a row are filled with defaults, so a built Registrator always has both ports.
 */
package dssl.client.restful;

import dagger.Lazy;

import dssl.client.db.entity.ServerEntity;
import dssl.client.network.Connection;
import dssl.client.network.Tube;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the connection objects: each gets the app's Connection and the tube.
 */
@Singleton
public class DeviceFactory {

    public static final String REGISTRATOR_TYPE = "registrator";

    /**
     * Used when a stored server has no port: the SDK's usual port, and the video port marker
     * that makes the client ask the server for its video port.
     */
    private static final int DEFAULT_SDK_PORT = 8080;
    static final int VIDEO_PORT_ASK_SERVER = 555;

    private final Connection connection;
    private final Lazy<Tube> tube;

    @Inject
    public DeviceFactory(Connection connection, Lazy<Tube> tube) {
        this.connection = connection;
        this.tube = tube;
    }

    /**
     * A server as stored in the servers table.
     */
    public Registrator createRegistrator(ServerEntity entity) {
        Registrator server = new Registrator();
        attach(server);
        server.id = entity.getServerGuid();
        server.name = entity.getName();
        server.address = entity.getAddress();
        // A null port in the row gives 8080 for the SDK and 555 for video.
        server.setSdkPort(entity.getSdkPort() != null ? entity.getSdkPort() : DEFAULT_SDK_PORT);
        server.setVideoPort(entity.getVideoPort() != null ? entity.getVideoPort() : VIDEO_PORT_ASK_SERVER);
        server.user = entity.getUser();
        server.password = entity.getPassword();
        server.showNetworkChannels = entity.isShowNetworkChannels();
        server.useCloudLogin = entity.isUseCloudLogin();
        // The connection key is set only when the row has one; otherwise the Registrator keeps the
        // key its own construction gives.
        if (entity.getServerConnectionKey() != null) {
            server.setConnectionKey(entity.getServerConnectionKey());
        }
        return server;
    }

    public CloudCamera createCloudCamera(String connectionKey) {
        // Cloud passes the device GUID as the connection key.
        CloudCamera camera = new CloudCamera(connectionKey);
        attach(camera);
        return camera;
    }

    private void attach(Server server) {
        // The tube stays a Lazy, so no Tube is built until a server first asks for it.
        server.tube = tube;
        server.setConnection(connection);
    }
}
