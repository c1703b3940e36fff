/*
 * Turns a channel's identity into one text key and back: getId() writes the channel GUID, a source
 * marker with the server GUID, and the remote and merged parts when set, while the String
 * constructor cuts that text apart from its end. The same text serves for equality, hashing,
 * toString and the Parcel form, so two ids match exactly when their fields print alike.
 * getServerId() and getOriginalServerGuid() pick which GUID a lookup should use: the merged server
 * over the listing one, and the remote one over both.
 */
package dssl.client.restful;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identity of a channel: its GUID, the GUID of the server it was listed by, the remote server it
 * belongs to (if any) and its source. The full id is
 * "<channel>@<source>SID-<server>[@RSID-<remote>][@MSID-<merged server>]", where the source is L
 * (local server), CC (cloud camera) or C (cloud server); new ChannelId(getId()) gives an equal id.
 */
public class ChannelId implements Parcelable {

    private static final String LOCAL_MARKER = "@LSID-";
    private static final String CLOUD_CAMERA_MARKER = "@CCID-";
    private static final String CLOUD_SERVER_MARKER = "@CSID-";
    private static final String REMOTE_MARKER = "@RSID-";
    private static final String MERGED_MARKER = "@MSID-";

    public String channel = "";
    public String server = "";
    public String remote = "";
    public String mergedServerGuid = "";
    /**
     * Checked before fromCloudTrassir in both getId() and the parsing constructor, so when both
     * flags are set the cloud camera marker is the one written.
     */
    public boolean fromCloudCamera = false;
    public boolean fromCloudTrassir = false;
    public boolean isMerged = false;

    public ChannelId() {
    }

    public ChannelId(String channel, String server) {
        this.channel = channel;
        this.server = server;
    }

    /**
     * Parses a full id made by getId(). Text without a source marker is taken as a bare channel
     * GUID.
     */
    public ChannelId(String fullId) {
        String rest = fullId;
        // The merged part is cut off first and the remote part next, because getId() appends them
        // last in that order; what is left is channel, marker and server. Example:
        // "ch@LSID-srv@RSID-rem" gives remote "rem", then "ch@LSID-srv" splits into channel "ch"
        // and server "srv".
        int merged = rest.indexOf(MERGED_MARKER);
        if (merged >= 0) {
            isMerged = true;
            mergedServerGuid = rest.substring(merged + MERGED_MARKER.length());
            rest = rest.substring(0, merged);
        }
        int remoteAt = rest.indexOf(REMOTE_MARKER);
        if (remoteAt >= 0) {
            remote = rest.substring(remoteAt + REMOTE_MARKER.length());
            rest = rest.substring(0, remoteAt);
        }
        String marker = null;
        if (rest.contains(CLOUD_CAMERA_MARKER)) {
            marker = CLOUD_CAMERA_MARKER;
            fromCloudCamera = true;
        } else if (rest.contains(CLOUD_SERVER_MARKER)) {
            marker = CLOUD_SERVER_MARKER;
            fromCloudTrassir = true;
        } else if (rest.contains(LOCAL_MARKER)) {
            marker = LOCAL_MARKER;
        }
        // Without a marker the whole rest becomes the channel and server stays empty; getId() then
        // writes the local marker back, so "ch" comes out as "ch@LSID-".
        if (marker == null) {
            channel = rest;
            return;
        }
        int at = rest.indexOf(marker);
        channel = rest.substring(0, at);
        server = rest.substring(at + marker.length());
    }

    public String getId() {
        // With neither cloud flag set the local marker is written, so every id carries a marker;
        // the remote part is added only when remote is non-empty, but the merged part whenever
        // isMerged is set.
        StringBuilder id = new StringBuilder(channel);
        if (fromCloudCamera) {
            id.append(CLOUD_CAMERA_MARKER);
        } else if (fromCloudTrassir) {
            id.append(CLOUD_SERVER_MARKER);
        } else {
            id.append(LOCAL_MARKER);
        }
        id.append(server);
        if (isRemote()) {
            id.append(REMOTE_MARKER).append(remote);
        }
        if (isMerged) {
            id.append(MERGED_MARKER).append(mergedServerGuid);
        }
        return id.toString();
    }

    /**
     * The key of the channel inside its server's channel map: the channel GUID.
     */
    public String getChannelId() {
        return channel;
    }

    /**
     * The GUID of the server that lists the channel; for a merged channel read from the database,
     * the server it was merged on.
     */
    public String getServerId() {
        // An empty merged GUID falls back to server, so the merged flag alone does not change the
        // lookup key.
        return mergedServerGuid != null && !mergedServerGuid.isEmpty() ? mergedServerGuid : server;
    }

    /**
     * The server the channel really belongs to, whichever route it was reached by.
     */
    public String getOriginalServerGuid() {
        return isRemote() ? remote : getServerId();
    }

    public boolean isRemote() {
        return remote != null && !remote.isEmpty();
    }

    public boolean isValid() {
        return channel != null && !channel.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Instances compare by their full id text, so a flag that changes the marker, such as
        // fromCloudCamera, makes two ids differ even when their GUIDs match.
        return o instanceof ChannelId && getId().equals(((ChannelId) o).getId());
    }

    @Override
    public int hashCode() {
        // Hash and equality both follow getId(), which reads the public fields, so an id must not
        // be changed while it is a key in a hash map or set.
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return getId();
    }

    protected ChannelId(Parcel in) {
        // Only the getId() text crosses the Parcel; reading it runs the parsing constructor, so
        // the flags come back from the markers in that text.
        this(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChannelId> CREATOR = new Creator<ChannelId>() {
        @Override
        public ChannelId createFromParcel(Parcel in) {
            return new ChannelId(in);
        }

        @Override
        public ChannelId[] newArray(int size) {
            return new ChannelId[size];
        }
    };
}
