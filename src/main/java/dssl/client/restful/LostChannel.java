/*
 * Extends Channel with resource_type CHANNEL_LOST and a removed flag. It can be built from server
 * JSON, from a live Channel or from a stored ChannelModel, and toModel() writes the flag back.
 */
package dssl.client.restful;

import dssl.client.db.entity.ChannelModel;

import org.json.JSONObject;

/**
 * A channel the server no longer shows live: a zombie it reports, or (removed) one it stopped
 * listing.
 */
public class LostChannel extends Channel {

    /**
     * False for zombies; Settings.addRemovedChannel() sets it true for a channel a server stopped
     * listing.
     */
    private boolean removed = false;

    public LostChannel(JSONObject channel) {
        super(channel);
        resource_type = CloudResponseParser.ChannelResourceType.CHANNEL_LOST;
    }

    public LostChannel(Channel channel) {
        super(channel);
        resource_type = CloudResponseParser.ChannelResourceType.CHANNEL_LOST;
    }

    public LostChannel(ChannelModel model) {
        super(model);
        resource_type = CloudResponseParser.ChannelResourceType.CHANNEL_LOST;
        // Only the stored-model constructor reads the flag; the other two leave it false.
        removed = model.isRemoved();
    }

    public boolean getRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * As Channel.toModel(), with the removed flag kept.
     */
    @Override
    public ChannelModel toModel() {
        ChannelModel m = super.toModel();
        // Every field of the base model is passed through in ChannelModel's argument order, with
        // removed in place of the base value; a field added to ChannelModel must be added here
        // too.
        return new ChannelModel(m.getGuid(), m.getName(), m.getOrigin(), m.getHaveMainstream(),
                m.getHaveSubstream(), m.getCodec(), m.getRemoteName(), m.getParentDeviceName(),
                m.getServerGuid(), m.getRemoteGuid(), m.getAspectRatioType(), m.getAspectRatio(),
                m.isMerged(), m.getHaveVoiceComm(), removed, m.getResourceType(), m.isStreamEnabled());
    }
}
