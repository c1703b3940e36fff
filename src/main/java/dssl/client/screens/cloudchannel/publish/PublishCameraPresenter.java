/*
 * Mediates between the publishing view and an interactor that it creates itself, passing itself to
 * the interactor as the callback. Requests from the view go straight through to the interactor.
 * The interactor's replies come back through the push methods, and each of those switches to the
 * main thread before touching the view. An empty or non-empty guid decides whether a public link
 * is shown, and showLinks applies that rule both to the initial description and to a newly
 * published link.
 */
package dssl.client.screens.cloudchannel.publish;

import android.os.Bundle;

import dssl.client.MainActivity;
import dssl.client.restful.Cloud;
import dssl.client.screens.cloudchannel.CloudDataLayerDoorway;

/**
 * Between the publishing view and its interactor. Replies arrive on request threads; the view is
 * only touched on the main thread.
 */
public class PublishCameraPresenter implements PublishCameraContracts.IPresenter {

    private final PublishCameraContracts.IView view;
    private final PublishCameraInteractor interactor;

    public PublishCameraPresenter(PublishCameraContracts.IView view, CloudDataLayerDoorway doorway, Cloud cloud, Bundle arguments) {
        this.view = view;
        this.interactor = new PublishCameraInteractor(this, doorway, cloud, arguments);
    }

    @Override
    public boolean isChannelAlreadyPublished() {
        return interactor.isChannelAlreadyPublished();
    }

    @Override
    public void requestPublishingDescription() {
        interactor.requestPublishingDescription();
    }

    @Override
    public void pushPublishingInformation(final PublishingDescriptionEntity info) {
        MainActivity.runOnMainThread(() -> {
            // All controls are filled first and ready() comes last, so the view is marked ready
            // only once the fields, the switch, the links and the save button all reflect the
            // cloud's description.
            view.displayDescription(info.title, info.description, info.additional_text, info.additional_link,
                    info.res_x, info.res_y, info.is_allow_archive, info.is_allow_audio);
            view.setPublishCameraMainSwitch(info.is_active);
            view.showSharingSettingsView(info.is_active);
            showLinks(info.link_guid, info.res_x, info.res_y);
            view.showSaveButton(true);
            view.setStateText("");
            view.ready();
        });
    }

    /**
     * The link is the guid of the new public link; the description is the cloud's text about it.
     */
    @Override
    public void pushPublishedLink(final String link, final String description, final int res_x, final int res_y) {
        MainActivity.runOnMainThread(() -> {
            showLinks(link, res_x, res_y);
            // An empty link means publishing returned no guid, so the description becomes the
            // error state, and showLinks has already hidden the links. In both cases the
            // description is also pushed as a message.
            if (link.isEmpty()) {
                view.setStateTextError(description);
            } else {
                view.setPublishCameraMainSwitch(true);
                view.showSaveButton(true);
            }
            view.pushPublishingMessage(description);
        });
    }

    @Override
    public void pushMessage(final String message) {
        MainActivity.runOnMainThread(() -> view.pushPublishingMessage(message));
    }

    @Override
    public void requestEditPublishing(boolean status, boolean re_publish, String title,
                                      String description, String additional_text, String additional_link,
                                      int res_x, int res_y, boolean isAllowArchive, boolean isAllowAudio) {
        // This runs on the caller's thread and touches the view without switching threads, so it
        // must be called on the main thread. An empty refusal means the interactor accepted the
        // request.
        String refusal = interactor.requestEditPublishing(status, re_publish, title, description, additional_text,
                additional_link, res_x, res_y, isAllowArchive, isAllowAudio);
        if (!refusal.isEmpty()) {
            view.pushPublishingMessage(refusal);
        }
    }

    private void showLinks(String guid, int res_x, int res_y) {
        // With an empty guid, the link and iframe texts keep whatever they held before, and only
        // the links view is hidden.
        if (!guid.isEmpty()) {
            view.setLinkText(interactor.constructFullLinkFromGuid(guid));
            view.setIFrameText(interactor.constructIFrameTextFromGuid(guid, res_x, res_y));
        }
        view.showLinksView(!guid.isEmpty());
    }
}
