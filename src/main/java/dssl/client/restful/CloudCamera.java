/*
 * Represents a camera reached through the cloud, layered on Server. When there is no tube acceptor
 * yet (acceptorId negative), connect and renewSession refresh availability, subscribe the
 * WaitTubeConnection listener and run connectWithTube on a background thread. Requests made before
 * an address is known are parked in a request group and run when a completed SessionAvailableEvent
 * arrives. setConnection must run before makeRequest is called with an empty address, because it
 * creates that group.
 */
package dssl.client.restful;

import dssl.client.MainActivity;
import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.models.DeviceType;
import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.HttpsRequest;
import dssl.client.network.request.RequestGroup;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import timber.log.Timber;

public class CloudCamera extends Server {
    public DeviceHealth health = null;

    public String coordinates="";
    public long deviceId=0L;

    public String timezoneFromHealth = "";

    public String vendor;
    public String model;
    public String dev_login="";
    public String dev_ip_address="";

    public boolean isShared=false;
    public boolean isBlocked=false;
    public boolean relayConnection = true;
    public boolean isSubscribe = false;

    public SubscriptionCameraBalance subscriptionBalance = null;

    public DeviceType deviceType;

    public int requestingStreamCounter;

    /**
     * Returned by connectionKey() and used as the key under which parked requests are stored.
     */
    private String connectionKey;

    public JSONObject json_device = null;
    public CloudCamera vtrassir = null;
    public String parentConnectionKey = null;

    public CloudCamera(String connectionKey) {
        // Ports are reset before any other state is set.
        resetConnectionPorts();
        this.requestingStreamCounter = 0;
        this.connectionKey = connectionKey;
    }

    /**
     * Holds requests in manual-executing mode until the cloud session completes. It is null until
     * setConnection runs.
     */
    private RequestGroup waitTubeConnectionAvailable = null;

    // Runs the requests queued while waiting for the cloud session and stops listening afterwards
    private class WaitTubeConnection {
        @Subscribe(tagged = Subscribe.Tags.Running)
        public void cloudSessionRun(SessionAvailableEvent sa) {
           Timber.d("CloudCamera-Tube","renewSession SessionRun");
        };

        @Subscribe(tagged = Subscribe.Tags.Failed)
        public void cloudSessionNotAvailable(SessionAvailableEvent sa) {
            // On failure the listener only unsubscribes and does not execute the held requests.
            getEventSubscription().unsubscribe(waitTubeConnection);
        }

        @Subscribe(tagged = Subscribe.Tags.Complete)
        public void cloudSessionAvailable(SessionAvailableEvent sa) {
            // Guarded because setConnection may not have created the group yet.
            if (waitTubeConnectionAvailable != null)
                waitTubeConnectionAvailable.execute();
            getEventSubscription().unsubscribe(waitTubeConnection);
        }
    }

    private WaitTubeConnection waitTubeConnection = null;

    @Override
    public void connect() {
        if (waitTubeConnection == null) {
            waitTubeConnection = new WaitTubeConnection();
        }

        // A negative acceptorId means no tube connection exists. The listener is subscribed before
        // the background thread starts, so it is in place before connectWithTube can report.
        if (acceptorId < 0) {
            updateAvailabiltyFromCloud();
            getEventSubscription().subscribe(waitTubeConnection);
            MainActivity.runOnBackgroundThread(this::connectWithTube,"Tube");
        }
    }


    @Override
    public void onConnected(String toAddress, int sdk_port, int vdp_port) {
        // Forces the plain http scheme before the base class handles the new connection.
        scheme = "http://";
        super.onConnected(toAddress, sdk_port, vdp_port);
    }

    @Override
    public void setConnection(Connection connection) {
        super.setConnection(connection);
        // Each call replaces the group, so requests parked in the previous group are no longer
        // referenced here.
        this.waitTubeConnectionAvailable = Connection.makeRequestGroup("WaitingCloudCameraTubeConnection");
    }

    @Override
    public void disable() {
        super.disable();
        tube.get().disconnectFromDevice(this);
    }

    @Override
    public HttpsRequest makeRequest() {
        HttpsRequest request = super.makeRequest();
        // With a null or empty address, the request is set to manual execution and parked under
        // connectionKey(), to run once the session completes. The caller still receives the
        // request object.
        if ((address == null) || (address.length() == 0)) {
            updateAvailabiltyFromCloud();
            request.setManualExecuting();
            waitTubeConnectionAvailable.addRequest(connectionKey(), request);
        }
        return request;
    }

    @Override
    public String getUser() {
        return Cloud.getInstance().getUser();
    }

    @Override
    public void renewSession(JsonResponseHandler foreignHandler) {
        // The password is derived from the cloud session id. A null result means nothing is
        // attempted.
        password = generatePasswordFromCloudSid();
        if (password == null)
            return;
        Timber.d("CloudCamera-Tube password generated");
        // With a known address and a positive acceptorId, the base renewal runs. With a negative
        // acceptorId and no connection in progress, error state is cleared, the attempt is counted
        // and the tube connection starts. An acceptorId of exactly 0, or a connection already in
        // progress, takes neither branch.
        if ((address != null) && (address.length() > 0) && (acceptorId > 0))
            super.renewSession(foreignHandler);
        else if ((acceptorId < 0) && (!isActiveConnectingNow())){
            Timber.d("CloudCamera-Tube","renewSession without acceptorId");
            last_error = null;
            lastConnectionLog = null;
            attemptConnectionCount++;
            getEventSubscription().subscribe(waitTubeConnection);
            MainActivity.runOnBackgroundThread(this::connectWithTube,"Tube");
        }
    }



    @Override
    public String connectionKey() {
        return connectionKey;
    }

    @Override
    public boolean isReadyForRenewSession() {
        // Both the base readiness checks and cloud online status are required.
        return super.isReadyForRenewSession() && readyForConnect();
    }

    @Override
    public Source getConnectionType() {
        // relayConnection defaults to true, so RELAY is reported unless it is cleared.
        return relayConnection ? Source.RELAY : Source.VTH;
    }

    @Override
    public boolean readyForConnect() {
        return Cloud.getInstance().isOnline();
    }

    @Produce
    public Channel enumerateCloudCameraChannels(final EventDispatcher dispatcher) {
        enumerateChannels(new Settings.Visitor() {
            @Override
            public void look(Channel channel) {
                dispatcher.dispatch(channel);
            }
        });
        return null;
    }

    @Override
    protected void startConnectionSignInMetric() {
        startSignInTrace("camera_signin");
    }

    @Override
    public boolean isInitialArchivePositioningSupported() {
        return true;
    }

    @Override
    public boolean isRtspArchiveStreamSupported() {
        return true;
    }

    public static class UpdateCameraDeviceParameters extends JsonResponseHandler {

        WeakReference<CloudCamera> weakReceptor = null;

        UpdateCameraDeviceParameters(CloudCamera receptor) {
            super();
            weakReceptor = new WeakReference<CloudCamera>(receptor);
        }

        @Override
        public void process(Response response) {
            // Holding the camera only weakly means a response that arrives after the camera was
            // collected is ignored.
            CloudCamera receptor = weakReceptor.get();
            if (receptor == null)
                return;
            try {
                // Parse errors are stored in response.error_result instead of being thrown.
                // Missing keys give empty strings.
                JSONObject root = new JSONObject(response.received_string);
                receptor.dev_ip_address = root.optString("dev_ip_address", "");
                receptor.dev_login = root.optString("dev_login", "");
            } catch (Exception e) {
                response.error_result = e;
            }

        }
    }
}
