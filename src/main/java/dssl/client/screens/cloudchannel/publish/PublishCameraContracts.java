/*
 * Declares the three roles of a view, presenter and interactor split for publishing a cloud
 * channel's camera. The view shows links, iframe text, state text, publishing descriptions and
 * messages, and toggles its panels and save button. The presenter receives publishing
 * descriptions, published links and messages. The interactor builds links and iframe markup from a
 * link GUID and sends the description and edit requests.
 */
package dssl.client.screens.cloudchannel.publish;

public class PublishCameraContracts {

    interface IView {
        void ready();

        void showLinksView(boolean show);

        void showSharingSettingsView(boolean show);

        void showSaveButton(boolean show);

        void setLinkText(String text);

        void setIFrameText(String text);

        void setStateText(String text);

        void setStateTextError(String text);

        void setPublishCameraMainSwitch(boolean value);

        void displayDescription(String title, String description, String additional_text,
                                String additional_link, int res_x, int res_y, boolean allow_archive, boolean allow_audio);

        void pushPublishingMessage(String text);
    }

    interface IPresenter {
        boolean isChannelAlreadyPublished();

        void requestPublishingDescription();
        void pushPublishingInformation(final PublishingDescriptionEntity info);
        void pushPublishedLink(final String link, final String description, int res_x, int res_y);
        void pushMessage(final String message);
        void requestEditPublishing(boolean status, boolean re_publish, String title,
                                   String description, String additional_text, String additional_link,
                                   int res_x, int res_y, boolean isAllowArchive, boolean isAllowAudio);
    }

    interface IInteractor {
        boolean isChannelAlreadyPublished();

        /**
         * Builds the viewer link for a GUID; the overload below takes the URL path segment to use.
         */
        String constructFullLinkFromGuid(String link_guid);
        String constructFullLinkFromGuid(String link_guid, String context);
        String constructIFrameTextFromGuid(String link_guid, int res_x, int res_y);
        /**
         * Returns an empty string once the request is sent, or a message to show when it is
         * refused or cannot be built; the server's answer reaches the presenter later.
         */
        String requestEditPublishing(boolean status, boolean re_publish, String title,
                                     String description, String additional_text, String additional_link,
                                     int res_x, int res_y, boolean isAllowArchive, boolean isAllowAudio);
        void requestPublishingDescription();
    }
}
