package dssl.client.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * A background task with the life cycle of android.os.AsyncTask, run on a shared pool of worker
 * threads instead of a serial executor, so many tasks run at once and none needs the main thread.
 * onPreExecute runs inside execute(); doInBackground, then onPostExecute or onCancelled, run on the
 * worker. cancel(true) interrupts the worker. A task executes once; a second execute() throws
 * IllegalStateException.
 */
public abstract class ShadowTask<Params, Progress, Result> {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ShadowTask");
        thread.setDaemon(true);
        return thread;
    });

    private final AtomicBoolean executed = new AtomicBoolean(false);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private volatile Thread worker = null;

    @SafeVarargs
    public final ShadowTask<Params, Progress, Result> execute(final Params... params) {
        if (!executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed.");
        }
        onPreExecute();
        WORKERS.execute(() -> run(params));
        return this;
    }

    private void run(Params[] params) {
        Result result = null;
        synchronized (this) {
            worker = Thread.currentThread();
        }
        try {
            if (!isCancelled()) {
                result = doInBackground(params);
            }
        } catch (Throwable error) {
            Timber.e(error);
        } finally {
            synchronized (this) {
                worker = null;
                // an interrupt meant for this task must not reach the next task on this thread
                Thread.interrupted();
            }
        }
        try {
            if (isCancelled()) {
                onCancelled(result);
            } else {
                onPostExecute(result);
            }
        } catch (Throwable error) {
            Timber.e(error);
        }
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean first = cancelled.compareAndSet(false, true);
        if (mayInterruptIfRunning) {
            synchronized (this) {
                if (worker != null) {
                    worker.interrupt();
                }
            }
        }
        return first;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }
}
