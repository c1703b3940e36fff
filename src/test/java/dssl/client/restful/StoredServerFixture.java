package dssl.client.restful;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import dssl.client.TrassirApp;
import dssl.client.db.data.ServerStatistics;
import dssl.client.db.entity.ServerEntity;
import dssl.client.di.AppComponent;
import dssl.client.stubs.videoserver.VideoServerStub;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * A VideoServerStub stored as an added, enabled server row and connected the way the app connects
 * its stored servers at start (CloudConnectionManager.connectStoredServers).
 */
final class StoredServerFixture {
	static final String USER = "operator";
	static final String PASSWORD = "secret";

	final VideoServerStub stub;
	final AppComponent app = TrassirApp.getInstance().getAppComponent();
	Registrator server;

	StoredServerFixture(VideoServerStub.Channel... channels) {
		stub = new VideoServerStub(USER, PASSWORD, channels);
	}

	/** Waits until the server is online with its channels listed. */
	Registrator connect() throws IOException {
		int port = stub.start();
		ServerEntity row = new ServerEntity(1, "", DeviceFactory.REGISTRATOR_TYPE, "Office", "Office", VideoServerStub.host(),
				port, null, USER, PASSWORD, null, null, true, false, true, true, new ServerStatistics(0, 0));
		Completable.fromAction(() -> app.getDatabase().getServersDao().insert(row)).subscribeOn(Schedulers.io()).blockingAwait();
		app.getCloudConnectionManager().connectStoredServers();
		Settings settings = app.getSettings();
		await(() -> {
			Server strong = settings.getStrongServer(stub.guid());
			return strong != null && strong.isOnline() && settings.getServerChannels(stub.guid()) != null;
		});
		server = (Registrator) settings.getStrongServer(stub.guid());
		return server;
	}

	void close() {
		if (server != null) {
			server.disable();
		}
		stub.stop();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
