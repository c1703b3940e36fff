/*
 * Carries a unit of work through RequestExecutor and fans its stages out to handlers. post()
 * stores the path and data and, unless the request runs manually, calls execute(). execute()
 * resets the state flags and registers the request. receive() fills a Response for one pass, and
 * sendResponseToHandlers dispatches the stage codes. cancel, restart and the FromTask methods keep
 * the cancelled, restarting, finished and executing flags in step with the executor's task, and
 * delay_lock lets restart wake a pass that is waiting out a delay.
 */
package dssl.client.network.request;

import dssl.client.network.Response;
import dssl.client.network.handlers.ResponseHandler;
import dssl.client.restful.Server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * One piece of work for RequestExecutor: the path and form data to send, the server, and the
 * handlers that hear its stages. Codes sent to the handlers: 0 running, 9 prepare, 3 process,
 * 2 complete, 1 failed, 5 reset; 6 (before a delay) has no callback. Handlers are called in the
 * order they were added. Requests are equal only to themselves.
 */
public abstract class Request {

    public Server server;
    public Response response = null;

    public String queue_name = null;

    public String url_without_params = null;
    public String url_with_session = null;
    /**
     * Starts empty rather than null, and post() keeps it non-null.
     */
    public String data_without_session = "";
    public String data_with_session = null;
    public byte[] bindata_without_session = null;
    public String serverSessionId = null;
    public boolean json_encode_parameters = false;

    public boolean ignore = false;
    public boolean ignore_offline_server = true;
    public boolean connect_to_strong_server = false;
    public boolean renew_expired_session = false;
    public ResponseHandler check_expired_handler = null;
    /**
     * Set by execute() and restart(), and cleared by cancelFromTask.
     */
    public volatile boolean executing = false;

    public long delay_timeout = 0;
    public long post_delay_timeout = 0;
    /**
     * Stays 0 unless repeatWithDelay is called; the int given there is stored as milliseconds.
     */
    public long repeatDelay = 0;
    public final Object delay_lock = new Object();

    /** set by HttpsRequest.setManualExecuting: post() then only prepares the request */
    protected boolean manual_executing = false;

    /**
     * Keeps insertion order, and adding the same handler twice leaves one entry that is called
     * once per stage.
     */
    private final Set<ResponseHandler> handlers = new LinkedHashSet<ResponseHandler>();
    private volatile boolean cancelled = false;
    private volatile boolean restarting = false;
    /**
     * Set when code 5 is dispatched, so cancelFromTask does not send a second reset.
     */
    private volatile boolean finished = false;

    protected Request(Server server) {
        this.server = server;
    }

    protected RequestExecutor executor() {
        return RequestExecutor.defaultExecutor();
    }

    public void setQueueName(String queue_name) {
        this.queue_name = queue_name;
    }

    public boolean isStepByStep() {
        // A non-empty queue name makes the request step-by-step; null or "" does not.
        return queue_name != null && queue_name.length() != 0;
    }

    /**
     * A null handler is ignored.
     */
    public void addHandler(ResponseHandler handler) {
        if (handler == null) {
            return;
        }
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public Set<ResponseHandler> copyHandlers() {
        synchronized (handlers) {
            // A snapshot copy, so handlers added while a stage is dispatched neither join that
            // stage nor break the loop.
            return new LinkedHashSet<ResponseHandler>(handlers);
        }
    }

    public void ignoreOfflineServer(boolean ignore_offline_server) {
        this.ignore_offline_server = ignore_offline_server;
    }

    /**
     * With an empty session id the server logs in first and the request is sent afterwards.
     */
    public void renewExpiredSesion(boolean renew_expired_session) {
        this.renew_expired_session = renew_expired_session;
    }

    /**
     * Makes the request cyclic: after each pass it waits this many milliseconds and runs again,
     * until cancelled.
     */
    public void repeatWithDelay(int milliseconds) {
        this.repeatDelay = milliseconds;
    }

    public Object getDelayLock() {
        return delay_lock;
    }

    public void post(String path) {
        post(path, "");
    }

    public void post(String path, String data) {
        url_without_params = path;
        // Null data is stored as "", so the body and appendServerSession always get a string.
        data_without_session = data == null ? "" : data;
        if (!manual_executing) {
            execute();
        }
    }

    public void execute() {
        // Flags are reset before registering, so a request that was cancelled or finished earlier
        // can run again.
        cancelled = false;
        finished = false;
        executing = true;
        executor().registerAndExecute(this);
    }

    public void cancel() {
        // The flag is set before the executor is told, so a pass that checks isCancelled sees it
        // at once.
        cancelled = true;
        executor().cancelRequest(this);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * A running request starts again when its current pass ends (at once, if it is waiting); any
     * other request is run again now.
     */
    public void restart() {
        cancelled = false;
        if (executor().isRunning(this)) {
            restarting = true;
            synchronized (delay_lock) {
                // Wakes a thread waiting on delay_lock, so a pass waiting out its delay continues
                // without waiting for the rest of it.
                delay_lock.notifyAll();
            }
        } else {
            finished = false;
            executing = true;
            executor().restart(this);
        }
    }

    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    /**
     * A cyclic task runs its next pass itself; that pass gets a fresh Response, so the reply or
     * error of this pass does not carry over (a kept error would stop every later pass sending).
     */
    public void restartFromCyclicTask() {
        response = new Response(server);
    }

    public void restartFromTask() {
        // The restart request has been taken up here, so the flag is cleared before the executor
        // runs the request again.
        restarting = false;
        cancelled = false;
        finished = false;
        executor().restart(this);
    }

    /**
     * The task ended cancelled: the handlers get code 5 unless they already had it.
     */
    public void cancelFromTask() {
        cancelled = true;
        executing = false;
        if (!finished) {
            // Code 5 is sent only when it has not been already, so handlers hear reset once per
            // run.
            sendResponseToHandlers(5);
        }
    }

    public String getDescription() {
        // The description is built from the class name, then the path, then the server name, for
        // example "HttpsRequest /path (name)".
        StringBuilder description = new StringBuilder(getClass().getSimpleName());
        if (url_without_params != null) {
            description.append(' ').append(url_without_params);
        }
        if (server != null) {
            description.append(" (").append(server.getName()).append(')');
        }
        return description.toString();
    }

    /**
     * Sends or receives the bytes of one pass: fills response.received_bytes, or error_result.
     */
    public void receive(Response response) {
    }

    public void sendResponseToHandlers(int code) {
        // The field is read once, so every handler in this dispatch gets the same Response even if
        // restartFromCyclicTask replaces it meanwhile.
        Response response = this.response;
        // The text is decoded lazily, only for process and only when bytes exist without text.
        if (code == 3 && response != null && response.received_string == null && response.received_bytes != null) {
            response.received_string = new String(response.received_bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        if (code == 5) {
            // Set before the handlers run, so a cancelFromTask during or after this dispatch does
            // not repeat reset.
            finished = true;
        }
        for (ResponseHandler handler : copyHandlers()) {
            try {
                switch (code) {
                    case 0: handler.running(this); break;
                    case 9: handler.prepare(this); break;
                    case 3: handler.process(response); break;
                    case 2: handler.complete(response); break;
                    case 1: handler.failed(response); break;
                    case 5: handler.reset(response); break;
                    default: break;
                }
            } catch (Exception error) {
                Timber.e(error, "Handler %s failed on code %d of %s", handler.getClass().getName(), code, getDescription());
            }
        }
    }

    public static String appendUrlParameter(String url, String parameter) {
        if (url == null) {
            url = "";
        }
        // For example, "/x" with "a=1" gives "/x?a=1"; "/x?a=1" with "b=2" gives "/x?a=1&b=2"; a
        // null url gives "?a=1".
        return url + (url.contains("?") ? "&" : "?") + parameter;
    }

    public static String appendServerSession(String sid, String data) {
        String session = "sid=" + (sid == null ? "" : sid);
        // For example, sid S with data "a=1" gives "a=1&sid=S"; empty or null data gives "sid=S";
        // a null sid gives "sid=".
        return data == null || data.length() == 0 ? session : data + "&" + session;
    }
}
