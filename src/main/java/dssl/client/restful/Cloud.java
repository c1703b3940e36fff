package dssl.client.restful;

import android.content.Context;

import dagger.Lazy;

import dssl.client.TrassirApp;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.PushRecipientRegistry;
import dssl.client.data.CameraRepository;
import dssl.client.data.CloudUserRepository;
import dssl.client.data.ServerRepository;
import dssl.client.events.Subscription;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * The cloud account: its session, the node sessions it hands out, and its cloud cameras. Here only
 * what the video-server core calls; sign-in, publishing and the device list come with their own
 * issues.
 */
public class Cloud extends Server {

    private final Context context;
    private final PushRecipientRegistry registry;
    private final Lazy<Settings> settings;
    private final DeviceFactory deviceFactory;
    private final ServerRepository serverRepository;
    private final CameraRepository cameraRepository;
    private final CloudUserRepository cloudUserRepository;
    private final AlarmsRepository alarmsRepository;

    /**
     * Cloud cameras by device GUID.
     */
    private final Map<String, CloudCamera> cameras = new ConcurrentHashMap<>();

    /**
     * Session ids of the cloud's nodes, by node key, as the cloud's sign-in reports them.
     */
    private final Map<String, String> nodeSids = new ConcurrentHashMap<>();

    @Inject
    Cloud(Context context, Connection connection, PushRecipientRegistry registry, Lazy<Settings> settings,
          DeviceFactory deviceFactory, ServerRepository serverRepository, CameraRepository cameraRepository,
          CloudUserRepository cloudUserRepository, AlarmsRepository alarmsRepository) {
        this.context = context;
        this.registry = registry;
        this.settings = settings;
        this.deviceFactory = deviceFactory;
        this.serverRepository = serverRepository;
        this.cameraRepository = cameraRepository;
        this.cloudUserRepository = cloudUserRepository;
        this.alarmsRepository = alarmsRepository;
        setConnection(connection);
    }

    /**
     * The app's one Cloud, made by the app component.
     */
    public static Cloud getInstance() {
        return TrassirApp.getInstance().getAppComponent().getCloud();
    }

    /**
     * The cloud's events go where the cloud screen listens.
     */
    @Override
    public Subscription getEventSubscription() {
        return SubscriptionWindow.getCloudSubscription();
    }

    /**
     * null while the cloud has no session for that node.
     */
    public String getNodeSid(String nodeKey) {
        return nodeKey != null ? nodeSids.get(nodeKey) : null;
    }

    public CloudCamera getCameraByDeviceGuid(String deviceGuid) {
        return deviceGuid != null ? cameras.get(deviceGuid) : null;
    }

    /**
     * The camera of a device of the account, made on first use.
     */
    public CloudCamera addCamera(String deviceGuid) {
        CloudCamera camera = cameras.get(deviceGuid);
        if (camera == null) {
            camera = deviceFactory.createCloudCamera(deviceGuid);
            camera.id = deviceGuid;
            cameras.put(deviceGuid, camera);
        }
        return camera;
    }

    /**
     * The demo account comes with cloud sign-in; until then no account is one.
     */
    public boolean isDemoAccount() {
        return false;
    }

    public boolean isSharedChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.isShared;
    }

    public boolean isBlockedChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.isBlocked;
    }

    public boolean isSubscribeChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.isSubscribe;
    }

    /**
     * The cloud reports the camera's connection to it as disconnected.
     */
    public boolean isDisconnectedChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.health != null
                && camera.health.health_connection_state == DeviceHealth.HealthConnectionState.DISCONNECTED;
    }
}
