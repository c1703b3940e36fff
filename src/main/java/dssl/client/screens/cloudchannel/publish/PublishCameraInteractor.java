/*
 * Implements the publishing interactor. It reads the channel id from the Bundle in the
 * constructor, sends JSON packets through Cloud, and gets the answers in static handler classes.
 * The handlers hold the interactor weakly and the interactor holds the presenter weakly, so an
 * answer that arrives after either is collected is dropped. Two pieces of state are shared between
 * the request methods and the handlers: lastReceivedGuid, which decides isChannelAlreadyPublished,
 * and publishingDescriptionEntity, which is edited before each publish and replaced when a
 * description arrives. Both are guarded by publishingDescriptionLock. requestPublishingDescription
 * and requestEditPublishing need the channel id taken from the bundle.
 */
package dssl.client.screens.cloudchannel.publish;

import android.os.Bundle;

import dssl.client.R;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.handlers.SimpleSuccessHandler;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.screens.cloudchannel.CloudDataLayerDoorway;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCameraInteractor implements PublishCameraContracts.IInteractor {

    private CloudDataLayerDoorway doorway;
    private Cloud cloud;
    private Bundle bundle;
    private ChannelId containedChannelId = null;
    private WeakReference<PublishCameraContracts.IPresenter> weakPresenter;
    /**
     * An empty value means not published. Handlers set it from server answers and reset it to ""
     * on every failure path except the description request's network failure.
     */
    private String lastReceivedGuid = "";
    /**
     * Written only by GetLinkHandler: the server description, or the markers "timeout",
     * "exception" or "success=0:" plus the description.
     */
    private String lastReceivedDescription = "";
    /**
     * Guards publishingDescriptionEntity, so an edit being serialized and a description reply
     * replacing the entity cannot interleave.
     */
    private final Object publishingDescriptionLock = new Object();
    /**
     * Starts as an empty entity, so requestEditPublishing can fill and send it before any
     * description has arrived.
     */
    private PublishingDescriptionEntity publishingDescriptionEntity = new PublishingDescriptionEntity();

    @Override
    public boolean isChannelAlreadyPublished() {
        return lastReceivedGuid != null && !lastReceivedGuid.isEmpty();
    }

    @Override
    public String constructFullLinkFromGuid(String link_guid) {
        // Uses "tube" as the path segment for the plain viewer link.
        return constructFullLinkFromGuid(link_guid, "tube");
    }

    @Override
    public String constructFullLinkFromGuid(String link_guid, String context) {
        if (!link_guid.isEmpty() && !context.isEmpty()) {
            return "https://" + cloud.getCloudLink() + "/" + context + "/" + link_guid + "?lang=en";
        }
        return "";
    }

    @Override
    public String constructIFrameTextFromGuid(String link_guid, int res_x, int res_y) {
        // Zero sizes are accepted and a negative size gives "". For example, GUID "g1" at 640x360
        // gives an iframe with width "640", height "360" and src ending in "/embed/g1?lang=en".
        if (!link_guid.isEmpty() && res_x >= 0 && res_y >= 0) {
            String link = constructFullLinkFromGuid(link_guid, "embed");
            // Locale.ENGLISH keeps the width and height as ASCII digits whatever the device
            // locale.
            return String.format(Locale.ENGLISH,"<iframe width=\"%1$d\" height=\"%2$d\" src=\"%3$s\" frameborder=\"0\" allowfullscreen></iframe>", res_x, res_y, link);
        }
        return "";
    }

    public PublishCameraInteractor(PublishCameraContracts.IPresenter presenter,
                                   CloudDataLayerDoorway doorway, Cloud cloud, Bundle bundle) {
        this.doorway = doorway;
        this.weakPresenter = new WeakReference<>(presenter);
        this.cloud = cloud;
        this.bundle = bundle;
        // Runs after bundle is assigned, because processBundleData reads from it.
        processBundleData();
    }

    @Override
    public void requestPublishingDescription() {
        // A JSONException while building the packet ends the call with no request sent and nothing
        // pushed to the presenter.
        try {
            JSONObject packet = new JSONObject();
            // containedChannelId must have been set from the bundle. A null id makes this line
            // throw.
            packet.put("resource_guid", containedChannelId.getChannelId());
            cloud.refreshPublishingDescription(packet, new PublishCameraInteractor.GetPublishingDescription(this));
        } catch (JSONException e) {

        }
    }

    /**
     * Handles the description reply. It holds the interactor weakly so that a pending request does
     * not keep it alive.
     */
    private static class GetPublishingDescription extends JsonResponseHandler {
        WeakReference<PublishCameraInteractor> weakReceptor;

        GetPublishingDescription(PublishCameraInteractor callbackReceptor) {
            weakReceptor = new WeakReference<>(callbackReceptor);
        }

        @Override
        public void failed(Response response) {
            super.failed(response);
            final PublishCameraInteractor receptor = weakReceptor.get();
            if (receptor == null) {
                return;
            }
            final PublishCameraContracts.IPresenter presenter = receptor.weakPresenter.get();
            if (presenter == null) {
                return;
            }
            // A network failure pushes a timeout message. lastReceivedGuid keeps its previous
            // value here.
            presenter.pushMessage(receptor.doorway.getContextString(R.string.server_error_timeout));
        }

        @Override
        public void process(final Response response) {
            final PublishCameraInteractor receptor = weakReceptor.get();
            if (receptor == null) {
                return;
            }
            final PublishCameraContracts.IPresenter presenter = receptor.weakPresenter.get();
            if (presenter == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response.received_string);
                // A missing "success" field reads as 0 and is handled as a failure.
                int successful = json.optInt("success", 0);
                if (successful == 1) {
                    // The entity is replaced and pushed while the lock is held, so a concurrent
                    // edit sees either the old entity or the new one.
                    synchronized (receptor.publishingDescriptionLock) {
                        receptor.publishingDescriptionEntity = PublishingDescriptionEntity.fromJson(response);
                        receptor.lastReceivedGuid = receptor.publishingDescriptionEntity.link_guid;
                        presenter.pushPublishingInformation(receptor.publishingDescriptionEntity);
                    }
                } else {
                    receptor.lastReceivedGuid = "";
                    presenter.pushMessage(receptor.doorway.getContextString(R.string.error));
                }
            } catch (Exception e) {
                response.error_result = e;
                receptor.lastReceivedGuid = "";
                presenter.pushMessage(receptor.doorway.getContextString(R.string.error));
            }
        }
    }

    @Override
    public String requestEditPublishing(boolean status, boolean re_publish,
                                        String title, String description,
                                        String additional_text, String additional_link,
                                        int res_x, int res_y, boolean isAllowArchive, boolean isAllowAudio) {
        // Demo accounts are refused before any network call, and the refusal text is returned for
        // display.
        if (cloud.isDemoAccount()) {
            return doorway.getContextString(R.string.demo_account_changes_rejected);
        }
        try {
            JSONObject local_entity;
            // The fields are copied in and serialized under the lock, so the JSON sent matches one
            // consistent entity.
            synchronized (publishingDescriptionLock) {
                publishingDescriptionEntity.title = title;
                publishingDescriptionEntity.description = description;
                publishingDescriptionEntity.additional_text = additional_text;
                publishingDescriptionEntity.additional_link = additional_link;
                publishingDescriptionEntity.resource_guid = containedChannelId.getChannelId();
                publishingDescriptionEntity.is_active = status;
                publishingDescriptionEntity.recreate = re_publish;
                publishingDescriptionEntity.res_x = res_x;
                publishingDescriptionEntity.res_y = res_y;
                publishingDescriptionEntity.is_allow_archive = isAllowArchive;
                publishingDescriptionEntity.is_allow_audio = isAllowAudio;
                local_entity = publishingDescriptionEntity.toJson();
            }
            // re_publish takes precedence over status. For example, status=false with
            // re_publish=true still goes to GetLinkHandler and waits for a new link. Without
            // re_publish, status picks the "changes accepted" or "no longer published"
            // confirmation.
            if (re_publish) {
                cloud.publishChannel(local_entity, new PublishCameraInteractor.GetLinkHandler(this, res_x, res_y));
            } else if (status) {
                cloud.publishChannel(local_entity, new PublishCameraInteractor.GetConfirmChangesHandler(this, doorway.getContextString(R.string.changes_accepted), doorway.getContextString(R.string.error)));
            } else {
                cloud.publishChannel(local_entity, new PublishCameraInteractor.GetConfirmChangesHandler(this, doorway.getContextString(R.string.no_longer_published), doorway.getContextString(R.string.error)));
            }
            // An empty result only means the request was dispatched. Its outcome arrives through
            // the handler.
            return "";
        } catch (JSONException e) {
            return doorway.getContextString(R.string.error);
        }
    }

    // Takes the channel id from the bundle unless one is already set.
    private void processBundleData() {
        if (this.containedChannelId == null) {
            this.containedChannelId = bundle.getParcelable("channel_id");
        }
    }

    /**
     * Handles a republish reply. It keeps the requested resolution so that the presenter gets it
     * back along with the new link.
     */
    private static class GetLinkHandler extends JsonResponseHandler {
        WeakReference<PublishCameraInteractor> weakReceptor;
        int cachedResX;
        int cachedResY;

        GetLinkHandler(PublishCameraInteractor callbackReceptor, int resX, int resY) {
            this.weakReceptor = new WeakReference<>(callbackReceptor);
            this.cachedResX = resX;
            this.cachedResY = resY;
        }

        @Override
        public void failed(Response response) {
            super.failed(response);
            PublishCameraInteractor receptor = weakReceptor.get();
            if (receptor == null) {
                return;
            }
            PublishCameraContracts.IPresenter presenter = receptor.weakPresenter.get();
            if (presenter == null) {
                return;
            }
            // A failure clears the GUID and passes the timeout text as the description, so the
            // presenter receives an empty link.
            receptor.lastReceivedGuid = "";
            receptor.lastReceivedDescription = "timeout";
            String link_text = receptor.doorway.getContextString(R.string.server_error_timeout);
            presenter.pushPublishedLink(receptor.lastReceivedGuid, link_text, cachedResX, cachedResY);
        }

        @Override
        public void process(final Response response) {
            PublishCameraInteractor receptor = weakReceptor.get();
            if (receptor == null) {
                return;
            }
            PublishCameraContracts.IPresenter presenter = receptor.weakPresenter.get();
            if (presenter == null) {
                return;
            }
            String link_text;
            try {
                JSONObject json = new JSONObject(response.received_string);
                int successful = json.optInt("success", 0);
                if (successful == 1) {
                    // A missing link_guid gives "", so isChannelAlreadyPublished stays false even
                    // on success.
                    receptor.lastReceivedGuid = json.optString("link_guid", "");
                    receptor.lastReceivedDescription = json.optString("description", "");
                    link_text = receptor.lastReceivedDescription;
                } else {
                    receptor.lastReceivedGuid = "";
                    String description = json.optString("description", "");
                    // The server description is kept with a prefix, while the presenter is shown
                    // the generic error text.
                    receptor.lastReceivedDescription = "success=0:" + description;
                    link_text = receptor.doorway.getContextString(R.string.error);
                }
            } catch (Exception e) {
                response.error_result = e;
                receptor.lastReceivedGuid = "";
                receptor.lastReceivedDescription = "exception";
                link_text = receptor.doorway.getContextString(R.string.error);
            }
            // All three branches end here, so the presenter always gets exactly one push per reply
            // while it is alive.
            presenter.pushPublishedLink(receptor.lastReceivedGuid, link_text, cachedResX, cachedResY);
        }
    }

    /**
     * Carries the success and failure texts chosen in requestEditPublishing. Each hook pushes its
     * text to the presenter if the presenter is still reachable.
     */
    private static class GetConfirmChangesHandler extends SimpleSuccessHandler<PublishCameraInteractor> {
        private String on_success;
        private String on_failure;

        GetConfirmChangesHandler (PublishCameraInteractor callbackReceptor, String onSuccess, String onFailure) {
            super(callbackReceptor);
            this.on_success = onSuccess;
            this.on_failure = onFailure;
        }

        @Override
        protected void processSuccess(PublishCameraInteractor receptor) {
            // The presenter is held weakly, so it may already be gone when the reply arrives.
            PublishCameraContracts.IPresenter presenter = receptor.weakPresenter.get();
            if (presenter == null) {
                return;
            }
            presenter.pushMessage(on_success);
        }

        @Override
        protected void processFailure(PublishCameraInteractor receptor) {
            PublishCameraContracts.IPresenter presenter = receptor.weakPresenter.get();
            if (presenter == null) {
                return;
            }
            presenter.pushMessage(on_failure);
        }
    }
}
