/*
 * Holds in memory every added Server and the tables, keyed by server GUID, channel id or
 * connection key, that the rest of the app reads. getStrongServer() picks and caches one
 * connection per GUID, preferring an online one; selectNewStrongServer() and changeServerId() keep
 * that cache in step when a connection drops or learns its GUID. Channels are looked up live
 * first, then among zombies and removed channels, and setServerChannels() clears the removed mark
 * and notifies channel listeners. Templates are kept by local id behind the instance lock and are
 * handed out and stored only as copies.
 */
package dssl.client.restful;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import dssl.client.eventbus.Subscribe;
import dssl.client.events.SubscriptionWindow;
import dssl.client.events.UpdateChannelsEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's live model: the added servers and the strong (preferred) connection per server GUID,
 * each server's channels, zombies and removed channels, server health, the templates and the app
 * preferences. One instance is shared by the whole app.
 */
@Singleton
public class Settings {

    private static final String PREFERENCE_KEY_TEMPLATES_WATCHED = "preference_key_templates_watched";

    /**
     * The app preferences, read at start from the default shared preferences.
     */
    public static class App {
        public boolean show_channel_name;
        public boolean show_disabled_channels;
        public boolean show_lost_channels;
        public boolean keep_screen_on;
        /**
         * "always", "never", or the name of an integer resource holding the timeout.
         */
        public String hide_buttons_timeout;
        private boolean requesting_audio;

        App(SharedPreferences preferences) {
            // Defaults when a key was never saved: channel names and lost channels shown, disabled
            // channels hidden, screen not kept on, buttons never hidden, audio requested.
            show_channel_name = preferences.getBoolean("preference_key_show_channel_name", true);
            show_disabled_channels = preferences.getBoolean("preference_key_show_disabled_channels", false);
            show_lost_channels = preferences.getBoolean("preference_key_show_lost_channels", true);
            keep_screen_on = preferences.getBoolean("preference_key_keep_screen_on", false);
            hide_buttons_timeout = preferences.getString("preference_key_hide_buttons_timeout", "never");
            requesting_audio = preferences.getBoolean("preference_key_requesting_audio", true);
        }

        public boolean isRequestingAudio() {
            return requesting_audio;
        }
    }

    /**
     * Every look is a no-op, so a visitor overrides only what it wants.
     */
    public static class Visitor {
        /**
         * The overload is chosen by the argument's declared type, so a LostChannel passed as a
         * Channel reaches look(Channel).
         */
        public void look(Channel channel) {
        }

        public void look(LostChannel channel) {
        }

        public void look(Template template) {
        }
    }

    public final App app;

    private final SharedPreferences preferences;

    /**
     * Copy-on-write, so the loops below can walk the list while servers are added, each seeing the
     * list as it was when the loop began.
     */
    private final List<Server> servers = new CopyOnWriteArrayList<>();
    /**
     * Cache of getStrongServer(), one connection per GUID; changed only in synchronized methods.
     */
    private final Map<String, Server> strongServers = new ConcurrentHashMap<>();
    /**
     * Live channels, keyed by the GUID from ChannelId.getServerId() and then by channel GUID.
     */
    private final Map<String, Server.Channels> channels = new ConcurrentHashMap<>();
    /**
     * Zombies per server GUID, each inner map keyed by the full ChannelId.getId().
     */
    private final Map<String, Server.LostChannels> zombies = new ConcurrentHashMap<>();
    /**
     * Keyed by the full id; an entry leaves when its channel is listed again.
     */
    private final Map<String, LostChannel> removedChannels = new ConcurrentHashMap<>();
    private final Map<String, Health> healths = new ConcurrentHashMap<>();
    /**
     * Not a concurrent map, so every access goes through the instance lock; insertion order
     * decides the order of enumeration and of lookup by name.
     */
    private final Map<Integer, Template> templates = new LinkedHashMap<>();

    @Inject
    public Settings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        app = new App(preferences);
    }

    // Servers

    public void addServer(Server server) {
        servers.add(server);
    }

    /**
     * The GUIDs of the added servers, each once.
     */
    public Iterable<String> getServerIds() {
        // Servers without a GUID yet (empty id) are skipped; duplicates collapse and the order of
        // adding is kept.
        Set<String> ids = new LinkedHashSet<>();
        for (Server server : servers) {
            if (!server.id.isEmpty()) {
                ids.add(server.id);
            }
        }
        return ids;
    }

    public Server getStrongAddedServerById(String serverGuid) {
        Cloud cloud = Cloud.getInstance();
        // The cloud's fixed id is checked before the strong-server lookup.
        if (cloud != null && serverGuid.equals(cloud.id)) {
            return cloud;
        }
        return getStrongServer(serverGuid);
    }

    /**
     * The preferred connection to a server GUID: the one chosen before while it stays online, else
     * an online one, else any. null when no added server has this GUID.
     */
    public synchronized Server getStrongServer(String serverGuid) {
        // The cached entry is reused only while its id still matches, since a server's id can
        // change, and while it is online.
        Server strong = strongServers.get(serverGuid);
        if (strong != null && strong.id.equals(serverGuid) && strong.isOnline()) {
            return strong;
        }
        Server chosen = null;
        // The first online match wins. If none is online, the result is the old strong server when
        // it still has this GUID, else the first match. Example: cached A offline, list A
        // (offline), B (online): A is held as the fallback, then B is found online and returned.
        for (Server server : servers) {
            if (!server.id.equals(serverGuid)) {
                continue;
            }
            if (server.isOnline()) {
                chosen = server;
                break;
            }
            if (chosen == null) {
                chosen = strong != null && strong.id.equals(serverGuid) ? strong : server;
            }
        }
        // The choice is cached; no match drops the cache entry.
        if (chosen != null) {
            strongServers.put(serverGuid, chosen);
        } else {
            strongServers.remove(serverGuid);
        }
        return chosen;
    }

    /**
     * A cloud camera's channel goes to its camera; any other to the strong connection of the
     * server that lists it.
     */
    public Server getStrongServer(ChannelId id) {
        // Cloud camera channels never go through the strong-server cache.
        if (id.fromCloudCamera) {
            Cloud cloud = Cloud.getInstance();
            return cloud != null ? cloud.getCameraByDeviceGuid(id.getServerId()) : null;
        }
        return getStrongServer(id.getServerId());
    }

    public Server getStrongConnection(ChannelId id) {
        return getStrongServer(id);
    }

    /**
     * The server dropped: another online connection to the same GUID becomes the strong one.
     */
    public synchronized void selectNewStrongServer(Server dropped) {
        // Identity check: only the drop of the current strong server changes anything.
        if (strongServers.get(dropped.id) != dropped) {
            return;
        }
        strongServers.remove(dropped.id);
        // With no other online connection the entry stays removed, and the next getStrongServer()
        // chooses again, offline connections included.
        for (Server server : servers) {
            if (server != dropped && server.id.equals(dropped.id) && server.isOnline()) {
                strongServers.put(server.id, server);
                return;
            }
        }
    }

    /**
     * Called while server.id still holds the old GUID: what is kept under it moves to the new one.
     */
    public synchronized void changeServerId(Server server, String newGuid) {
        String oldGuid = server.id;
        Server.Channels serverChannels = channels.remove(oldGuid);
        if (serverChannels != null) {
            channels.put(newGuid, serverChannels);
        }
        Server.LostChannels serverZombies = zombies.remove(oldGuid);
        if (serverZombies != null) {
            zombies.put(newGuid, serverZombies);
        }
        // The old entry goes only if it points at this server; this server then becomes strong for
        // the new GUID, replacing any other.
        if (strongServers.get(oldGuid) == server) {
            strongServers.remove(oldGuid);
        }
        strongServers.put(newGuid, server);
    }

    // Channels

    public Channel getChannel(ChannelId id) {
        if (id == null) {
            return null;
        }
        // For a merged channel getServerId() gives the merged server's GUID, so the lookup uses
        // that key.
        Server.Channels serverChannels = channels.get(id.getServerId());
        return serverChannels != null ? serverChannels.get(id.getChannelId()) : null;
    }

    public Server.Channels getServerChannels(String serverGuid) {
        return channels.get(serverGuid);
    }

    /**
     * A channel listed again is no longer a removed one. Listeners of all channels hear of it.
     */
    public void setServerChannels(String serverGuid, Server.Channels serverChannels) {
        // The server's whole channel map is replaced, and each call sends one Update event.
        channels.put(serverGuid, serverChannels);
        for (Channel channel : serverChannels.values()) {
            removedChannels.remove(channel.id.getId());
        }
        SubscriptionWindow.getChannelSubscription().send(new UpdateChannelsEvent(), Subscribe.Tags.Update);
    }

    public void addRemovedChannel(Channel channel) {
        // The stored entry is a new LostChannel made from the channel and flagged removed.
        LostChannel lostChannel = new LostChannel(channel);
        lostChannel.setRemoved(true);
        removedChannels.put(channel.id.getId(), lostChannel);
    }

    public void addZombieChannel(LostChannel zombie) {
        // The per-server map is created with the first zombie; zombies are keyed by full id,
        // unlike live channels.
        Server.LostChannels serverZombies = zombies.get(zombie.id.getServerId());
        if (serverZombies == null) {
            serverZombies = new Server.LostChannels();
            zombies.put(zombie.id.getServerId(), serverZombies);
        }
        serverZombies.put(zombie.id.getId(), zombie);
    }

    public void removeZombieChannel(ChannelId id) {
        Server.LostChannels serverZombies = zombies.get(id.getServerId());
        if (serverZombies != null) {
            serverZombies.remove(id.getId());
        }
    }

    /**
     * A copy, keyed by ChannelId.getId(); null when the server has none.
     */
    public Server.LostChannels cloneServerZombies(String serverGuid) {
        Server.LostChannels serverZombies = zombies.get(serverGuid);
        if (serverZombies == null) {
            return null;
        }
        // A shallow copy: the map is new, but the LostChannel objects are shared with the stored
        // ones.
        Server.LostChannels copy = new Server.LostChannels();
        copy.putAll(serverZombies);
        return copy;
    }

    /**
     * A zombie, else a removed channel, else null.
     */
    public LostChannel getLostChannel(ChannelId id) {
        if (id == null) {
            return null;
        }
        Server.LostChannels serverZombies = zombies.get(id.getServerId());
        LostChannel zombie = serverZombies != null ? serverZombies.get(id.getId()) : null;
        // A zombie is returned before a removed channel with the same id.
        return zombie != null ? zombie : removedChannels.get(id.getId());
    }

    public Channel getLiveOrLostChannel(ChannelId id) {
        Channel channel = getChannel(id);
        // A live channel wins over a lost one with the same id.
        return channel != null ? channel : getLostChannel(id);
    }

    // Health, keyed by Server.connectionKey()

    public void setServerHealth(String connectionKey, Health health) {
        healths.put(connectionKey, health);
    }

    public Health getServerHealth(String connectionKey) {
        return healths.get(connectionKey);
    }

    public void removeServerHealths(Server server) {
        // Only the entry under the server's current connection key is removed.
        healths.remove(server.connectionKey());
    }

    // Templates

    /**
     * A copy, so edits stay out of the stored template until updateTemplate.
     */
    public synchronized Template getTemplate(int localId) {
        Template template = templates.get(localId);
        return template != null ? template.copy() : null;
    }

    public synchronized Template getTemplateByName(String name) {
        for (Template template : templates.values()) {
            // The first match in insertion order is returned; names compare exactly.
            if (template.getName().equals(name)) {
                return template.copy();
            }
        }
        return null;
    }

    /**
     * Gives the template a new positive id, then stores it.
     */
    public synchronized void addTemplate(Template template) {
        // The new id is one above the highest stored one, and 1 when none is stored. Example: keys
        // 1 and 4 give 5; if 5 is later removed, the next template gets 5 again.
        int id = 0;
        for (int key : templates.keySet()) {
            id = Math.max(id, key);
        }
        template.setLocalId(id + 1);
        // The caller's object gets the id, but a copy is stored, so later edits to the caller's
        // object need updateTemplate().
        templates.put(template.getLocalId(), template.copy());
    }

    public synchronized void updateTemplate(int localId, Template template) {
        // The copy takes the given id whatever the template holds, and an absent id is simply
        // added.
        Template stored = template.copy();
        stored.setLocalId(localId);
        templates.put(localId, stored);
    }

    public synchronized void removeTemplate(int localId) {
        templates.remove(localId);
    }

    public void enumerateTemplates(Visitor visitor) {
        List<Template> list;
        // Only the snapshot is taken under the lock; visitors run outside it, so they may call
        // back into Settings, and each gets a copy it may change freely.
        synchronized (this) {
            list = new ArrayList<>(templates.values());
        }
        for (Template template : list) {
            visitor.look(template.copy());
        }
    }

    public boolean isTemplatesWatched() {
        // False until it is set.
        return preferences.getBoolean(PREFERENCE_KEY_TEMPLATES_WATCHED, false);
    }

    public void setTemplatesWatched(boolean watched) {
        // apply() updates the preference in memory at once and writes it to disk in the
        // background.
        preferences.edit().putBoolean(PREFERENCE_KEY_TEMPLATES_WATCHED, watched).apply();
    }
}
