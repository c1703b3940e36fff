/*
 * Each harness owns one stub. connectAtStart stores a row for it and runs the app's start path,
 * and connected then waits until the connection is complete. close disables the loaded server and
 * stops the stub. await is the shared wait: it idles the main looper and polls a value until it
 * appears. channelRows reads the channels table with plain SQL.
 */
package dssl.client;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.ServerEntity;
import dssl.client.di.AppComponent;
import dssl.client.restful.Server;
import dssl.client.stubs.videoserver.VideoServerStub;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * A video server replacement on 127.0.0.1 and its row in the servers table, connected through the
 * app's start path. Names are unique per server so request queues of other tests never mix in.
 */
public final class StoredServerHarness {
	public static final String USER = "operator";
	public static final String PASSWORD = "secret";
	/** The GUID the row keeps from an earlier start; the server reports its own. */
	public static final String STORED_GUID = "guid-from-last-start";

	public final VideoServerStub stub;
	private Server server;

	public StoredServerHarness(VideoServerStub.Channel... channels) {
		stub = new VideoServerStub(USER, PASSWORD, channels);
		try {
			// The stub starts before it is named; the name takes the value that start returns.
			stub.setName("Office " + stub.start());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static AppComponent app() {
		return TrassirApp.getInstance().getAppComponent();
	}

	/** Stores the server as an added, enabled one and runs the start path; returns it once loaded. */
	public Server connectAtStart(String password) {
		// The password is the caller's, while connected passes the stub's own.
		ServerEntity row = new ServerEntity(1, STORED_GUID, "registrator", "stored " + stub.port(), "",
				VideoServerStub.host(), stub.port(), null, USER, password, null, null, true, false, true, true,
				new ServerStatistics(0, 0.0));
		Completable.fromAction(() -> app().getDatabase().getServersDao().insert(row))
				.subscribeOn(Schedulers.io()).blockingAwait();
		app().getCloudConnectionManager().connectStoredServers();
		server = await("the stored server in Settings", () -> {
			Server found = app().getSettings().getStrongServer(stub.guid());
			// After connecting, the server may be listed under the GUID the stub reports or still
			// under the stored one, so either is accepted.
			return found != null ? found : app().getSettings().getStrongServer(STORED_GUID);
		});
		return server;
	}

	/** Connects at start and waits for the last step of the connection: the video port. */
	public Server connected() {
		Server s = connectAtStart(PASSWORD);
		// Both the stub's video port and a channel list must be in place before the server counts
		// as connected.
		await("the connection", () -> s.getVideoPort() == stub.videoPort() && s.getServerChannels() != null);
		return s;
	}

	/** Rows of the channels table, each as "guid|resource_type|is_removed|remote_guid|ratio_value". */
	public static List<String> channelRows() {
		List<String> rows = new ArrayList<>();
		try (Cursor c = app().getDatabase().getOpenHelper().getReadableDatabase().query(
				"SELECT guid || '|' || resource_type || '|' || is_removed || '|' || remote_guid || '|' || ratio_value"
						+ " FROM channels ORDER BY guid")) {
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
		}
		return rows;
	}

	public void close() {
		// server stays null if connectAtStart never ran; then only the stub is stopped.
		if (server != null) {
			server.disable();
		}
		stub.stop();
	}

	public static void await(String what, BooleanSupplier condition) {
		// false maps to null, which await reads as not ready yet.
		await(what, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** Polls (idling the main looper) until the value is there; at most about 10 s. */
	public static <T> T await(String what, Supplier<T> value) {
		for (int i = 0; i < 500; i++) {
			// Idles before each check so the main-looper work the condition depends on can run.
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null) {
				return result;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
