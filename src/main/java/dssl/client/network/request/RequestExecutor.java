/*
 * Runs network Request objects on background ShadowTask workers and decides which ones run now and
 * which wait. Each running request maps to its NetworkShadowTask under requests_mutex. Waiting
 * requests sit in named lists under wait_requests_mutex: step-by-step requests that share a
 * queue_name run one at a time, and once more than 80 tasks are running, new requests park in an
 * overflow list. Registering a request yields the task already running it, a new task, or null
 * when it must wait. The task's backgroundProcess adds the session, exchanges bytes, notifies
 * handlers, then moves its worker thread on to the next request waiting in the same queue.
 */
package dssl.client.network.request;

import android.content.Context;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.network.NetworkAvailability;
import dssl.client.network.Response;
import dssl.client.network.handlers.ResponseHandler;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.services.ShadowTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class RequestExecutor {
    /**
     * One shared instance, built when the class loads; the synchronized getter always returns that
     * same object.
     */
    private static RequestExecutor defaultExecutor = new RequestExecutor();

    public synchronized static RequestExecutor defaultExecutor() {
        return defaultExecutor;
    }

    private static Settings getSettings(){
        return TrassirApp.getInstance().getAppComponent().getSettings();
    }

    private static Context getContext(){
        return TrassirApp.getInstance().getAppComponent().getContext();
    }

    /**
     * Maps each running request to its task and is guarded by requests_mutex. Because it is keyed
     * by the Request object, a request that is already present reuses its task instead of getting
     * a second one.
     */
    private HashMap<Request, NetworkShadowTask> running_requests = new HashMap<Request, NetworkShadowTask>();
    /**
     * Maps a queue name to requests in arrival order and is guarded by wait_requests_mutex. The
     * "BlockingShadowTaskQueue" key holds requests parked while too many tasks run; other keys
     * hold step-by-step queues, whose running request stays at index 0 until it finishes.
     */
    private HashMap<String, ArrayList<Request>> waiting_requests = new HashMap<String, ArrayList<Request>>();
    private ReentrantLock requests_mutex = new ReentrantLock();
    private ReentrantLock wait_requests_mutex = new ReentrantLock();

    /**
     * Starts at 0, so the first getNextId call returns 1.
     */
    private AtomicInteger requests_counter = null;

    public RequestExecutor(){
        requests_counter = new AtomicInteger(0);
    }

    /**
     * Same effect as removeRequest: it drops the running entry, which may start a parked overflow
     * request, and then takes the request out of its named queue. The map entry is deleted once
     * that queue is empty.
     */
    public void unregister(Request request) {
        removeShadowTask(request);

        if (request.queue_name != null && request.queue_name.length() != 0) {
            wait_requests_mutex.lock();

            ArrayList<Request> queue = waiting_requests.get(request.queue_name);

            if (queue != null)
                if (queue.remove(request)) {
                    if (queue.size() == 0)
                        waiting_requests.remove(request.queue_name);
                }

            wait_requests_mutex.unlock();
        }
    }

    public long getNextId() {
        return requests_counter.incrementAndGet();
    }

    public NetworkShadowTask getRunningTask(Request request) {
        requests_mutex.lock();
        NetworkShadowTask task = running_requests.get(request);
        requests_mutex.unlock();

        return task;
    }

    /**
     * Returns false when no list exists for the queue name; the request then becomes that list's
     * only entry and may run now. Returns true when a list already exists, adding the request only
     * if it is absent, so the caller must not start it. For example, two requests on queue "a":
     * the first gets false and runs, the second gets true and waits.
     */
    private boolean registerQueueRequest(Request request){
        boolean in_queue = false;
        ArrayList<Request> queue = null;

        wait_requests_mutex.lock();

        queue = waiting_requests.get(request.queue_name);
        if (queue == null){
            queue = new ArrayList<Request>();
            queue.add(request);
            waiting_requests.put(request.queue_name, queue);
        }
        else{
            in_queue = true;
        }

        if (in_queue){
            if (!queue.contains(request))
                queue.add(request);
        }
        wait_requests_mutex.unlock();
        return in_queue;
    }

    private NetworkShadowTask makeShadowTask(Request request){

        // Checks the count of running tasks and releases the lock before taking
        // wait_requests_mutex, so the two locks are never held in nested order here.
        requests_mutex.lock();
        boolean stacked = running_requests.size() > 80;
        requests_mutex.unlock();

        // too many running tasks: park the request in the blocking queue
        if (stacked) {
            // Stays null unless the overflow list is full; its handlers are told with code 5 only
            // after the lock is released.
            Request dropped_request = null;

            wait_requests_mutex.lock();

            ArrayList<Request> queue = waiting_requests.get("BlockingShadowTaskQueue");
            // Whichever branch runs, the request is parked and the method returns null. Clearing
            // stacked only avoids adding the request a second time when it is the list's first
            // entry.
            if (queue == null){
                queue = new ArrayList<Request>();
                queue.add(request);
                waiting_requests.put("BlockingShadowTaskQueue", queue);
                stacked = false;
            }
            else{
                stacked = true;
            }

            if (stacked){
                if (!queue.contains(request)) {
                    // With 121 entries already parked, index 0 is removed before the new request
                    // is appended, so the list stays at 121.
                    if (queue.size() > 120) { // dropping first request from queue
                        dropped_request = queue.remove(0);
                    }
                    queue.add(request);
                }
            }
            wait_requests_mutex.unlock();

            if (dropped_request != null){
                dropped_request.sendResponseToHandlers(5);
            }

            return null;
        }
        else{
            NetworkShadowTask task = new NetworkShadowTask(request);
            requests_mutex.lock();
            // Removing before putting replaces any entry for an equal key, so the request ends up
            // with exactly this new task.
            running_requests.remove(request);
            running_requests.put(request, task);
            requests_mutex.unlock();
            return task;
        }
    }

    private void removeShadowTask(Request request){

        NetworkShadowTask task = null;

        requests_mutex.lock();
        running_requests.remove(request);
        requests_mutex.unlock();

        // a slot is free: start the next request parked in the blocking queue
        wait_requests_mutex.lock();
        // The lock is still held when makeShadowTask runs, and makeShadowTask takes the same lock
        // again; this works only because ReentrantLock lets the holding thread reacquire it. If
        // running tasks are still over 80, the request just goes back into the overflow list.
        ArrayList<Request> queue = waiting_requests.get("BlockingShadowTaskQueue");
        if (queue != null && !queue.isEmpty()) {
            task = makeShadowTask(queue.remove(0));
        }
        wait_requests_mutex.unlock();

        // The promoted task starts outside the lock.
        if (task != null) {
            task.execute();
        }
    }

    /**
     * A request that is already running gets its existing task. A step-by-step request that lands
     * behind others in its queue gets null and runs later when the queue reaches it. Otherwise the
     * result comes from makeShadowTask, which is also null when the request was parked for
     * overflow.
     */
    public NetworkShadowTask register(Request request){
        NetworkShadowTask running_task = getRunningTask(request);
        if (running_task != null) {
            return running_task;
        }

        if (request.isStepByStep()) {
            boolean in_queue = registerQueueRequest(request);
            if (in_queue) {
                return null;
            }
        }

        return makeShadowTask(request);

    }

    /**
     * Clears the request from running and waiting state first, so registerQueueRequest and
     * makeShadowTask treat it as new. A step-by-step request waits again if its queue already
     * exists. An IllegalStateException from starting the task is printed, not thrown.
     */
    public void restart(Request request){
        try {

            removeRequest(request);

            if (request.isStepByStep()) {
                boolean in_queue = registerQueueRequest(request);
                if (in_queue) {
                    return;
                }
            }

            createAndExecute(request);
        }
        catch(IllegalStateException exc){
            exc.printStackTrace();
        }
    }

    /**
     * Skips the running-task lookup and queue check, so the request gets a fresh task whenever
     * there is room under the running limit.
     */
    public void createAndExecute(Request request){
        try {
            NetworkShadowTask task = makeShadowTask(request);
            if (task != null) {
                task.execute();
            }
        }
        catch(IllegalStateException exc){
            exc.printStackTrace();
        }
    }

    public void registerAndExecute(Request request){
        try {
            NetworkShadowTask task = register(request);
            if (task != null) {
                // starting is set in onPreExecute, so a task that has already begun is not
                // executed again when the same request is registered twice.
                if (task.starting)
                    return;
                task.execute();
            }
        }
        catch(IllegalStateException exc){
            exc.printStackTrace();
        }
    }

    public boolean isRunning(Request request){
        requests_mutex.lock();
        boolean running = running_requests.containsKey(request);
        requests_mutex.unlock();
        return running;
    }

    /**
     * Cancels the running task, frees its slot (which may start an overflow request), and drops
     * the whole named queue, so requests waiting behind this one are discarded and their handlers
     * are not notified.
     */
    public void cancelRequest(Request request){
        requests_mutex.lock();
        NetworkShadowTask task = running_requests.get(request);
        requests_mutex.unlock();
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        removeShadowTask(request);
        removeWaitingQueue(request.queue_name);
    }

    public void removeWaitingQueue(String queue_name){
        if (queue_name == null || queue_name.length() == 0)
            return;
        wait_requests_mutex.lock();
        waiting_requests.remove(queue_name);
        wait_requests_mutex.unlock();
    }

    /**
     * Requests with no queue name are never stored in a named queue, so there is nothing to
     * remove.
     */
    public void removeWaitingRequest(Request request){

        if (request.queue_name == null || request.queue_name.length() == 0)
            return;

        wait_requests_mutex.lock();

        ArrayList<Request> queue = waiting_requests.get(request.queue_name);
        if (queue != null) {
            if (queue.remove(request)) {
                if (queue.size() == 0) {
                    waiting_requests.remove(request.queue_name);
                }
            }
        }
        wait_requests_mutex.unlock();
    }

    public void removeRequest(Request request){
        removeShadowTask(request);
        removeWaitingRequest(request);
    }

    public void removeQueueRequests(String queue_name){

        // Tasks are collected under the lock and cancelled after it is released, so cancel
        // callbacks never run while requests_mutex is held.
        final ArrayList<NetworkShadowTask> cancelling_task = new ArrayList<NetworkShadowTask>();

        requests_mutex.lock();
        for (NetworkShadowTask task : running_requests.values()){
            if (task.request.queue_name != null && task.request.queue_name.equals(queue_name))
                cancelling_task.add(task);
        }
        requests_mutex.unlock();

        for (int i = 0;i != cancelling_task.size();i++)
            cancelling_task.get(i).cancel(true);

        wait_requests_mutex.lock();
        waiting_requests.remove(queue_name);
        wait_requests_mutex.unlock();
    }

    public void removeServerRequests(Server server){

        final ArrayList<NetworkShadowTask> cancelling_task = new ArrayList<NetworkShadowTask>();

        requests_mutex.lock();
        cancelling_task.addAll(running_requests.values());
        requests_mutex.unlock();

        for (int i = 0;i != cancelling_task.size();i++) {
            NetworkShadowTask task = cancelling_task.get(i);
            // Matches on server id and cancels through the request, not the task; running requests
            // that have no server are left alone.
            if (task.request.server != null && task.request.server.id.equals(server.id))
                task.request.cancel();
        }
    }

    public void removeAllRequests(){

        final ArrayList<NetworkShadowTask> cancelling_task = new ArrayList<NetworkShadowTask>();

        requests_mutex.lock();
        cancelling_task.addAll(running_requests.values());
        requests_mutex.unlock();

        for (int i = 0;i != cancelling_task.size();i++) {
            NetworkShadowTask task = cancelling_task.get(i);
            task.cancel(true);
        }
    }

    class NetworkShadowTask extends ShadowTask<Void,Void,Void> {

        /**
         * Gives the request a new Response bound to its current server, replacing the result of
         * any earlier run.
         */
        public NetworkShadowTask(Request request){
            this.request = request;
            request.response = new Response(request.server);
        }
        public Request request = null;
        public boolean starting = false;
        /**
         * Set when the task moves on to the next request of its queue; doInBackground then runs
         * backgroundProcess again for that request.
         */
        public boolean sequence = false;
        @Override
        protected void onPreExecute(){
            starting = true;
        }
        private void backgroundProcess(){
            // The cancellation check is skipped while the request is restarting, so a restart
            // continues even after a cancel.
            if (!request.isRestarting()) {
                if (request.isCancelled() || this.isCancelled()) {
                    removeRequest(request);
                    return;
                }
            }

            // Handlers get code 6, then the thread waits up to delay_timeout milliseconds on the
            // request's delay lock; a notify on that lock ends the wait early. If the request was
            // marked as restarting during the wait, control passes to the cyclic or one-shot
            // restart and this pass ends.
            if (request.delay_timeout > 0){
                request.sendResponseToHandlers(6);
                try {
                    final Object _lock = request.getDelayLock();
                    synchronized (_lock) {
                        _lock.wait(request.delay_timeout);
                    }
                }
                catch (java.lang.InterruptedException error){
                    if (!request.isRestarting()) {
                        removeRequest(request);
                        return;
                    }
                }

                if (request.isRestarting() && request.repeatDelay > 0){
                    request.restartFromCyclicTask();
                    return;
                }

                if (request.isRestarting() && request.repeatDelay == 0){
                    request.restartFromTask();
                    return;
                }
            }

            request.sendResponseToHandlers(0);

            // For a Registrator, the request switches to the server from getStrongServer, and the
            // response follows it so the checks below use the same server.
            if (request.connect_to_strong_server && request.server != null && request.server instanceof Registrator){
                request.server = getSettings().getStrongServer(request.server.id);
                request.response.server = request.server;
            }

            if (request.renew_expired_session && request.server != null){

                // The session-expiry handler is created and added only once per request, so
                // repeated runs do not add it again.
                if (request.check_expired_handler == null){
                    request.check_expired_handler = new Server.CheckSessionExpired();
                    request.addHandler(request.check_expired_handler);
                }

                // With no session id the request is not sent: its handlers are copied before
                // removeRequest, and renewSession gets a PostponeSendRequest that carries them;
                // the request leaves its queue and the next one waiting there runs on this task.
                if (request.server.getCurrentSid().length() == 0){

                    Set<ResponseHandler> copy_session_handlers = request.copyHandlers();

                    request.sendResponseToHandlers(0);

                    request.server.renewSession(new PostponeSendRequest(request, request.url_without_params, request.data_without_session, copy_session_handlers));

                    removeRequest(request);

                    wait_requests_mutex.lock();
                    ArrayList<Request> queue = waiting_requests.get(request.queue_name);
                    Request queue_request = queue != null && queue.size() != 0 ? queue.get(0) : null;
                    wait_requests_mutex.unlock();
                    if (queue_request != null) {
                        request = queue_request;
                        queue_request.response = new Response(queue_request.server);
                        sequence = true;
                    }
                    return;
                }
            }


            // Adds the session id only when there is no binary body. JSON-encoded requests carry
            // it in the URL; others carry it in the form data. An explicit serverSessionId takes
            // priority over the server's current sid.
            if (request.server != null) {
                if (request.bindata_without_session == null) {
                    if (request.json_encode_parameters) {

                        if (request.serverSessionId != null)
                            request.url_with_session = Request.appendUrlParameter(request.url_without_params, Request.appendServerSession(request.serverSessionId, ""));
                        else
                            request.url_with_session = Request.appendUrlParameter(request.url_without_params, Request.appendServerSession(request.server.getCurrentSid(), ""));
                    }
                    else {

                        if (request.serverSessionId != null)
                            request.data_with_session = Request.appendServerSession(request.serverSessionId, request.data_without_session);
                        else
                            request.data_with_session = Request.appendServerSession(request.server.getCurrentSid(), request.data_without_session);
                    }
                }
            }

            // Requests with no server, BackgroundRequest and RequestGroup never touch the network;
            // they get an empty byte stream and go through the same handler calls, so the success
            // branch below still applies to them.
            if (request.server != null && !(request instanceof BackgroundRequest) && !(request instanceof RequestGroup)) {

                if (!request.server.enable) {
                    request.response.error_result = new Exception("Server not enable to connect.");
                }
                else if (request instanceof HttpsRequest && ((HttpsRequest)request).serverHostAddress == null && (request.response.server.address == null || request.response.server.address.length() == 0)){
                    request.response.error_result = new Exception("Server address empty.");
                }
                else if (request.ignore_offline_server && !request.response.server.isOnline()) {
                    request.response.error_result = new Exception("Server not available.");
                }
                else if (request.response.server.enable) {
                    if (request.response.error_result == null) {
                        if (!isCancelled()) {

                            // ignore is cleared before the call with code 9. When the app is not
                            // in the foreground it is forced to true, and no bytes are sent or
                            // received for this pass.
                            request.ignore = false;
                            request.sendResponseToHandlers(9);

                            if (!MainActivity.isInForegroundApp())
                                request.ignore = true;

                            if (!request.ignore) {
                                // send or receive bytes
                                if (!NetworkAvailability.isAvailable(getContext())) {
                                    request.response.error_result = new Exception(getContext().getString(R.string.server_error_not_available_network));
                                } else {
                                    request.receive(request.response);
                                }

                                // A finished exchange with no error but a null or empty payload
                                // still counts as a failure, so handlers get code 1 instead of 2.
                                if ((request.response.received_bytes == null || request.response.received_bytes.size() == 0) && request.response.error_result == null) {
                                    request.response.error_result = new Exception("Cannot receive bytes from url.");
                                }

                                if (request.response.error_result == null) {
                                    request.sendResponseToHandlers(3);
                                }
                            }
                        }
                    }
                }
            } else {
                request.response.received_bytes = new ByteArrayOutputStream(0);
                request.ignore = false;
                request.sendResponseToHandlers(9);
                if (!request.ignore) {
                    request.sendResponseToHandlers(3);
                }
            }

            // Result handlers are called only when the task was not cancelled. Success needs
            // received bytes or a string and no error; any error goes to code 1.
            if (!isCancelled()) {
                if ((request.response.received_bytes != null || request.response.received_string != null) && request.response.error_result == null) {
                    request.sendResponseToHandlers(2);
                } else if (request.response.error_result != null) {
                    request.sendResponseToHandlers(1);
                }
            }

            // Waits for the larger of the two delays. For example, a post delay of 1000 and a
            // repeat delay of 5000 gives a 5000 ms wait. An interrupt returns straight away and
            // skips all the steps below.
            if (request.repeatDelay > 0 || request.post_delay_timeout > 0){
                request.sendResponseToHandlers(6);
                try {
                    synchronized (request.delay_lock) {
                        request.delay_lock.wait(Math.max(request.post_delay_timeout, request.repeatDelay));
                    }
                }
                catch (java.lang.InterruptedException error){
                    return;
                }

                // A cyclic request that was not flagged for restart starts its next cycle here,
                // not through the queue handoff.
                if (request.repeatDelay > 0 && !request.isRestarting()){
                    request.restartFromCyclicTask();
                    return;
                }
            }

            if (!request.isRestarting()) {
                if (isCancelled()) {
                    removeRequest(request);
                } else {

                    if (request.queue_name != null && request.queue_name.length() != 0) {

                        boolean queue_was_ditched = false;
                        Request queue_request = null;

                        wait_requests_mutex.lock();

                        ArrayList<Request> queue = waiting_requests.get(request.queue_name);
                        if (queue != null) {
                            // The finished request leaves its queue, and the new head, if there is
                            // one, becomes the next request this task runs. The map entry is
                            // removed once the list is empty.
                            queue_was_ditched = queue.remove(request);
                            if (queue.size() != 0)
                                queue_request = queue.get(0);
                        }
                        if (queue != null && queue_request == null && queue_was_ditched ||
                                queue != null && queue.size() == 0) {

                            waiting_requests.remove(request.queue_name);
                        }

                        wait_requests_mutex.unlock();

                        if (queue_request != null) {
                            // The finished request is closed out and its slot freed before this
                            // task takes on the queue head. doInBackground sees sequence and runs
                            // the next request on the same thread.
                            request.sendResponseToHandlers(5);

                            removeShadowTask(request);

                            request = queue_request;
                            queue_request.response = new Response(queue_request.server);

                            sequence = true;
                            return;
                        }
                    }

                    // Reached for requests that have no queue or nothing waiting behind them: the
                    // request is marked as no longer executing, handlers get code 5, and its slot
                    // is freed.
                    request.executing = false;
                    request.sendResponseToHandlers(5);

                    removeShadowTask(request);
                }
            }

            // A restart flag raised during this pass hands the request back to the cyclic restart
            // when it repeats, otherwise to the one-shot restart.
            if (request.isRestarting()) {
                if (request.repeatDelay > 0){
                    request.restartFromCyclicTask();
                }
                else
                    request.restartFromTask();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The thread runs at minimum priority and is named after the current request while it
            // works; the old name is put back at the end. The priority is not restored.
            Thread thread = Thread.currentThread();

            String old_name = thread.getName();
            thread.setPriority(Thread.MIN_PRIORITY);

            thread.setName(request.getDescription());

            // A request with no repeat delay runs once. A cyclic request keeps running while it is
            // restarting, or while neither the request nor the task is cancelled; the restart flag
            // is cleared at the start of each cycle.
            if (request.repeatDelay == 0) {
                backgroundProcess();
            }

            while(request.repeatDelay > 0 && (request.isRestarting() || !request.isCancelled() && !this.isCancelled())) {
                request.setRestarting(false);
                backgroundProcess();
            }

            // Each pass may set sequence again, so all requests waiting in the queue run one after
            // another on this thread.
            while(sequence) {
                sequence = false;
                thread.setName(request.getDescription());
                backgroundProcess();
            }

            thread.setName(old_name);

            return null;
        }

        @Override
        protected void onCancelled(Void result){
            if (request.isRestarting())
                request.restartFromTask();
            else
                request.cancelFromTask();
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
            if (request.isRestarting())
                request.restartFromTask();
            else
                request.cancelFromTask();
        }
    }
}
