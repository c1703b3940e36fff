package dssl.client.util;

import android.content.Context;

import dssl.client.TrassirApp;
import dssl.client.data.ServerRepository;
import dssl.client.db.entity.ServerEntity;
import dssl.client.restful.Cloud;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.Registrator;
import dssl.client.restful.Settings;

import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Keeps the stored servers connected: at start every added server is loaded into Settings, and
 * the enabled ones connect.
 */
public class CloudConnectionManager {

    private final Context context;
    private final ServerRepository serverRepository;
    private final Cloud cloud;
    private final DeviceFactory deviceFactory;
    private final Set<String> forcedGuids = ConcurrentHashMap.newKeySet();

    public CloudConnectionManager(Context context, ServerRepository serverRepository, Cloud cloud,
                                  DeviceFactory deviceFactory) {
        this.context = context;
        this.serverRepository = serverRepository;
        this.cloud = cloud;
        this.deviceFactory = deviceFactory;
    }

    /**
     * Local servers only; the cloud's servers come with the cloud account.
     */
    public void connectStoredServers() {
        serverRepository.getAddedServers()
                .subscribeOn(Schedulers.io())
                .subscribe(entities -> {
                    Settings settings = TrassirApp.getInstance().getAppComponent().getSettings();
                    for (ServerEntity entity : entities) {
                        if (!DeviceFactory.REGISTRATOR_TYPE.equals(entity.getRegistratorType())) {
                            continue;
                        }
                        Registrator server = deviceFactory.createRegistrator(entity);
                        settings.addServer(server);
                        if (entity.isEnabled()) {
                            server.enable();
                        }
                    }
                }, Timber::e);
    }

    /**
     * Connects the servers of these GUIDs that Settings does not hold: stored local servers the
     * user did not add, which a template still shows (the added ones connect at start). Each GUID
     * is tried once.
     */
    public void forcePutByGuids(Set<String> serverGuids) {
        Settings settings = TrassirApp.getInstance().getAppComponent().getSettings();
        for (String guid : serverGuids) {
            if (settings.getStrongServer(guid) != null || !forcedGuids.add(guid)) {
                continue;
            }
            serverRepository.getLocalServer(guid)
                    .filter(entity -> !entity.isAdded())
                    .subscribeOn(Schedulers.io())
                    .subscribe(entity -> {
                        Registrator server = deviceFactory.createRegistrator(entity);
                        settings.addServer(server);
                        server.enable();
                    }, Timber::e);
        }
    }
}
