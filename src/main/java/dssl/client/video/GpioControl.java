/*
 * Keeps a client-side list of one channel's enabled GPIO outputs in step with the server, and
 * switches those outputs. Reads and polls both POST to /gpio with the channel's parameters, and
 * UpdateChannelGpio rebuilds gpio_connectors from each reply. setGpioListener starts or stops the
 * repeating poll, and the listener is called after each poll completes. Switching an output first
 * changes the local copy and stamps lastUpdatingGpioState, which UpdateChannelGpio.prepare checks
 * against an 8000 ms window when it marks later requests as ignore.
 */
package dssl.client.video;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.Request;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GpioControl {

    // Server data
    private Server server;

    // Associated channel data
    private ChannelId channel_id;

    // Associated gpio data
    public ArrayList<Gpio> gpio_connectors = new ArrayList<>();

    // Update settings request
    private UpdateGpioConnectors update_gpio_handler = null;
    /**
     * Read each time a poll completes; null means no callback is made, and through setGpioListener
     * it also means no poll is running.
     */
    private GpioListener update_gpio_listener = null;

    /**
     * Milliseconds of the last local switch or the last parsed server list; 0 means neither has
     * happened yet, so prepare never sets ignore.
     */
    private long lastUpdatingGpioState = 0;

    public interface GpioListener {
        void onUpdated();
    }

    public class Gpio {

        public String id;
        public String name;
        public String type;
        public boolean high;

    }

    public GpioControl(Server server, ChannelId channel_id) {

        this.server = server;
        this.channel_id = channel_id;

    }

    /**
     * One-shot read: the same response goes to UpdateChannelGpio, which rebuilds gpio_connectors,
     * and to the caller's receipt.
     */
    public void open(JsonResponseHandler receipt) {

        Request task = Connection.makeJsonHttpsRequest(server);
        task.addHandler(new UpdateChannelGpio());
        task.addHandler(receipt);

        task.post("/gpio", server.makeChannelRequestingParams(channel_id));

    }

    public void set_output_low(String id, JsonResponseHandler receipt) {
        // Stamped before the command goes out, so a poll prepared at +3000 ms is marked ignore and
        // one prepared at +9000 ms is not.
        lastUpdatingGpioState = System.currentTimeMillis();
        // The local copy shows the new state before the server answers; the command's reply is not
        // parsed back into the list.
        set_output_state(id, false);
        sendCommand("set_output_low", id, receipt);
    }

    public void set_output_high(String id, JsonResponseHandler receipt) {
        lastUpdatingGpioState = System.currentTimeMillis();
        set_output_state(id, true);
        sendCommand("set_output_high", id, receipt);
    }

    /**
     * Linear search for the first entry with a matching id; null entries are skipped, and an
     * unknown id changes nothing.
     */
    private void set_output_state(String id, boolean state) {
        for (int i = 0; i != gpio_connectors.size(); i++) {
            final Gpio gpio = gpio_connectors.get(i);
            if (gpio == null) continue;
            if (gpio.id.contentEquals(id)) {
                gpio.high = state;
                break;
            }
        }
    }

    /**
     * A listener restarts polling from scratch, and null stops it.
     */
    public void setGpioListener(GpioListener listener) {
        update_gpio_listener = listener;
        if (listener != null) {
            startUpdateGpio();
        } else {
            stopUpdateGpio();
        }
    }

    // updating gpio staff
    private class UpdateGpioConnectors extends JsonResponseHandler {

        public UpdateGpioConnectors() {
            // The poll interval is read from a resource, so MainActivity.context must be set
            // before polling starts.
            update_gpio_timeout = MainActivity.context.getResources().getInteger(R.integer.update_gpio_timeout);
        }

        @Override
        public void complete(Response response) {
            // The null check runs inside the posted Runnable, so a listener removed between the
            // reply and the run is not called.
            response.post(new Runnable() {
                @Override
                public void run() {
                    if (update_gpio_listener != null) {
                        update_gpio_listener.onUpdated();
                    }
                }
            });
        }

        /**
         * Cancels and forgets the repeating request, so a later resume builds a fresh one.
         */
        public void suspend() {
            if (request_task != null) {
                request_task.cancel();
                request_task = null;
            }
        }

        public void resume() {
            // An existing request is restarted rather than rebuilt, and keeps its handlers and
            // repeat delay.
            if (request_task != null) {
                request_task.restart();
                return;
            }
            request_task = Connection.makeJsonHttpsRequest(server);
            request_task.addHandler(new UpdateChannelGpio());
            request_task.addHandler(this);
            request_task.repeatWithDelay(update_gpio_timeout);
            request_task.post("/gpio", server.makeChannelRequestingParams(channel_id));
        }

        private Request request_task = null;

        private int update_gpio_timeout = 0;
    }

    /**
     * Handler that rebuilds the gpio outputs list from the server response
     */
    private class UpdateChannelGpio extends JsonResponseHandler {

        /**
         * Because process also stamps lastUpdatingGpioState, a successful parse raises the flag
         * too: with a list parsed at t=0, a poll prepared at t=5000 is ignored and one at t=9000
         * is not.
         */
        @Override
        public void prepare(Request request) {
            // Skip request if gpio updating request has issued recently (8 seconds)
            request.ignore = (lastUpdatingGpioState > 0) && (System.currentTimeMillis() - lastUpdatingGpioState < 8000);
        }

        /**
         * Process server response
         * @param response Server answer representation: status code, received data
         */
        @Override
        public void process(Response response) {

            // The list is built in a local and swapped in only at the end, so an exception while
            // parsing leaves the previous list intact and is stored in error_result. Bad JSON and
            // a missing state both throw this way.
            try {

                // Update the last gpio updating state timestamp
                lastUpdatingGpioState = System.currentTimeMillis();

                // Rebuild gpio connectors
                ArrayList<Gpio> gpio_connectors = new ArrayList<Gpio>();
                JSONArray array = new JSONArray(response.received_string);

                for (int i=0; i<array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object == null) continue;
                    // Only enabled entries of class "GPIO Output" are kept; every other entry is
                    // dropped.
                    if (!object.optString("class").equals("GPIO Output")) continue;
                    if (object.optInt("enable") != 1) continue;
                    Gpio gpio = new Gpio();
                    gpio.id = object.optString("guid");
                    gpio.name = object.optString("name");
                    // Only the exact string "high" reads as high; any other value reads as low.
                    gpio.high = object.opt("state").equals("high");
                    gpio_connectors.add(gpio);
                }

                // Finally update client/application gpio outputs list
                GpioControl.this.gpio_connectors = gpio_connectors;

            }
            catch (Exception e) {
                response.error_result = e;
            }

        }

    }

    private void stopUpdateGpio() {
        if (update_gpio_handler != null) {
            update_gpio_handler.suspend();
            update_gpio_handler = null;
        }
    }

    private void startUpdateGpio() {
        // Stopping first keeps at most one polling handler alive per GpioControl.
        stopUpdateGpio();
        update_gpio_handler = new UpdateGpioConnectors();
        update_gpio_handler.resume();
    }

    private void sendCommand(String command, String gpio, JsonResponseHandler receipt) {

        // Builds a body such as command=set_output_high&gpio=<id>&<channel params>; only the
        // receipt handles the reply.
        String params = "command=" + command +
                "&gpio=" + gpio +
                "&" + server.makeChannelRequestingParams(channel_id);
        Request task = Connection.makeJsonHttpsRequest(server);
        task.addHandler(receipt);
        task.post("/gpio", params);

    }

    /**
     * Reflects the last parsed list, so it is true before the first successful open or poll.
     */
    public boolean isEmpty() {
        return gpio_connectors.isEmpty();
    }
}
