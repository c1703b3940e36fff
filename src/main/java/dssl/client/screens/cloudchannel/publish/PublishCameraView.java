/*
 * Drives the screen for publishing a cloud channel: it builds the form, hands user input to a
 * PublishCameraPresenter and shows whatever the presenter pushes back. onCreateView finds the
 * widgets, hides the settings and links blocks, locks every input and creates the presenter from
 * the fragment arguments. Each onStart asks the presenter for the current publishing description,
 * which arrives through displayDescription, the show and set methods. The presenter must call
 * ready() before the user can edit: that attaches the main switch listener, enables the switch and
 * unlocks the text fields. Both buttons read the form and forward it as one requestEditPublishing
 * call.
 */
package dssl.client.screens.cloudchannel.publish;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.Pair;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.cloudchannel.CloudDataLayerDoorway;
import dssl.client.util.ResourceUtils;
import dssl.client.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishCameraView extends NestedScreen implements PublishCameraContracts.IView {

    private TextView titleTextView;
    private TextView channelDescriptionTextView;
    private TextView additionalTextTextView;
    private TextView additionalLinkTextView;
    private TextView windowSizeTextView;

    private TextView publishedLinkTextView;
    private TextView publishedIFrameTextView;
    private TextView publishingStateTextView;
    private TextView mainHintTextView;

    private CheckBox allowArchiveCheckbox;
    private CheckBox allowAudioCheckbox;

    private LinearLayout parentView;

    private LinearLayout sharingLayout;
    private LinearLayout sharingSettingsView;

    private SwitchCompat publishCameraMainSwitch;

    private Button saveButton;

    private PublishCameraContracts.IPresenter presenter;
    /**
     * The toast now on screen, kept so the next message cancels it instead of queuing behind it.
     */
    private Toast lastMessage = null;

    private static final String WS320 = "320x240";
    private static final String WS640 = "640x480";
    private static final String WS1024 = "1024x768";

    /**
     * Maps each size label to its width and height. doRequestEditPublishing looks up the window
     * size field's text here, so every key must also appear in windowSizesOrder.
     */
    static Map<String, Pair<Integer, Integer>> windowSizes;
    static final List<String> windowSizesOrder;
    static {
        windowSizes = new HashMap<>();
        windowSizes.put(WS320, new Pair<>(320,   240));
        windowSizes.put(WS640, new Pair<>(640,   480));
        windowSizes.put(WS1024,new Pair<>(1024,  768));

        // Gives the order of the size picker list; index 0 (320x240) is the default and the
        // fallback for unknown sizes.
        windowSizesOrder = new ArrayList<>(Arrays.asList(WS320, WS640, WS1024));
    }

    /**
     * Pairs with userTextViewsTILs, and both are walked together to lock and unlock the editable
     * form.
     */
    private int[] userTextViews = new int[] {
            R.id.publish_camera_title,
            R.id.publish_camera_description,
            R.id.publish_camera_additonal_text,
            R.id.publish_camera_additonal_link,
            R.id.publish_camera_window_size
    };
    private int[] userTextViewsTILs = new int[] {
            R.id.publish_camera_title_til,
            R.id.publish_camera_description_til,
            R.id.publish_camera_additonal_text_til,
            R.id.publish_camera_additonal_link_til,
            R.id.publish_camera_window_size_til
    };

    /**
     * Stores the channel id under "channel_id", reusing any existing arguments bundle.
     * onCreateView later passes these arguments to the presenter.
     */
    public static PublishCameraView newInstance(ChannelId channelId){
        PublishCameraView instance = new PublishCameraView();

        Bundle arguments = instance.getArguments();
        Bundle args = arguments != null ? arguments : new Bundle();
        args.putParcelable("channel_id", channelId);
        instance.setArguments(args);

        return instance;
    }

    public PublishCameraView() {
        // Hands NestedScreen the layout resource for this screen.
        setSectionId(R.layout.cloud_channel_publish_screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the root of the publish layout is a LinearLayout.
        parentView = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);

        for (Integer view_id: userTextViewsTILs) {
            TextInputLayout til = parentView.findViewById(view_id);
            til.setHintAnimationEnabled(false);
        }

        mainHintTextView = parentView.findViewById(R.id.publish_camera_main_hint);

        titleTextView = parentView.findViewById(R.id.publish_camera_title);
        channelDescriptionTextView = parentView.findViewById(R.id.publish_camera_description);
        additionalTextTextView = parentView.findViewById(R.id.publish_camera_additonal_text);
        additionalLinkTextView = parentView.findViewById(R.id.publish_camera_additonal_link);
        windowSizeTextView = parentView.findViewById(R.id.publish_camera_window_size);
        windowSizeTextView.setOnClickListener(new SizeShowListListener());
        // Shows the default size until a description from the presenter replaces it.
        windowSizeTextView.setText(windowSizesOrder.get(0));

        publishedLinkTextView = parentView.findViewById(R.id.published_link);
        publishedIFrameTextView = parentView.findViewById(R.id.published_iframe_text);
        publishingStateTextView = parentView.findViewById(R.id.publish_state);

        sharingSettingsView = parentView.findViewById(R.id.publish_camera_settings_ll);
        // The settings and links blocks stay hidden until the presenter or the switch listener
        // shows them.
        sharingSettingsView.setVisibility(View.GONE);

        sharingLayout = parentView.findViewById(R.id.share_as_layout);
        sharingLayout.setVisibility(View.GONE);

        allowArchiveCheckbox = parentView.findViewById(R.id.publish_camera_share_archive);
        allowAudioCheckbox = parentView.findViewById(R.id.publish_camera_share_audio);

        publishCameraMainSwitch = parentView.findViewById(R.id.publish_camera_enable);
        // The switch starts off and disabled and has no listener yet, so
        // setPublishCameraMainSwitch before ready() changes only its checked state.
        publishCameraMainSwitch.setChecked(false);
        publishCameraMainSwitch.setEnabled(false);

        Button applyAndRecreateButton = parentView.findViewById(R.id.publish_apply_recreate);
        applyAndRecreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply-and-recreate always asks for publishing turned on with a new link.
                requestEditPublishing(true, true);
            }
        });

        saveButton = parentView.findViewById(R.id.save_changes_apply);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save keeps whatever state the switch shows and never recreates the link.
                requestEditPublishing(publishCameraMainSwitch.isChecked(), false);
            }
        });
        saveButton.setVisibility(View.GONE);

        publishedLinkTextView.setOnClickListener(new ShareTextClickListener(publishedLinkTextView));
        addResizedDrawableLeft(publishedLinkTextView, R.drawable.cloud_settings_publish_pic);

        publishedIFrameTextView.setOnClickListener(new ShareTextClickListener(publishedIFrameTextView));
        addResizedDrawableLeft(publishedIFrameTextView, R.drawable.cloud_settings_publish_pic);

        publishingStateTextView.setText(MainActivity.context.getString(R.string.pubishing_information_refresh));

        // Inputs stay locked until the presenter calls ready().
        doLockUserTextViews();

        // The presenter is built here, before onStart, which needs it to request the description.
        presenter = new PublishCameraPresenter(this, new CloudDataLayerDoorway(),
                                               Cloud.getInstance(), this.getArguments());

        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen reloads the published state.
        presenter.requestPublishingDescription();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getScreenTitle() {
        return MainActivity.context.getString(R.string.publish);
    }

    @Override
    public void showSharingSettingsView(boolean show) {
        if (show) {
            sharingSettingsView.setVisibility(View.VISIBLE);
            publishingStateTextView.setVisibility(View.GONE);
            mainHintTextView.setVisibility(View.GONE);
        } else {
            sharingSettingsView.setVisibility(View.GONE);
            publishingStateTextView.setVisibility(View.VISIBLE);
            mainHintTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLinksView(boolean show) {
        if (show) {
            sharingLayout.setVisibility(View.VISIBLE);
        } else {
            sharingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void pushPublishingMessage(String message) {
        replaceToast(message);
    }

    @Override
    public void setLinkText(String link) {
        publishedLinkTextView.setText(link);
    }

    @Override
    public void setIFrameText(String iframe) {
        publishedIFrameTextView.setText(iframe);
    }

    @Override
    public void setStateText(String state) {
        publishingStateTextView.setText(state);
        // Copies the hint's colors, undoing any error color from setStateTextError.
        publishingStateTextView.setTextColor(mainHintTextView.getTextColors());
    }

    @Override
    public void setStateTextError(String error) {
        // setStateText puts the hint's color back.
        publishingStateTextView.setText(error);
        publishingStateTextView.setTextColor(ResourceUtils.safeGetColor(R.color.colorError));
    }

    /**
     * Falls back to the first entry, so a size of 800x600 shows as 320x240. In this class the
     * field is only ever written with windowSizesOrder entries, which keeps the lookup in
     * doRequestEditPublishing on a known key.
     */
    private void safeSetWindowSize(String size) {
        if(windowSizesOrder.contains(size))
        {
            windowSizeTextView.setText(size);
        }
        else
        {
            windowSizeTextView.setText(windowSizesOrder.get(0));
        }
    }

    @Override
    public void displayDescription(String title, String description, String additionalText,
                                   String additionalLink, int res_x, int res_y,
                                   boolean isAllowArchive, boolean isAllowAudio) {

        titleTextView.setText(title);
        channelDescriptionTextView.setText(description);
        additionalTextTextView.setText(additionalText);
        additionalLinkTextView.setText(additionalLink);

        // Builds the label from the resolution, for example 640 and 480 become "640x480".
        safeSetWindowSize(Integer.toString(res_x) + "x" + Integer.toString(res_y));

        allowArchiveCheckbox.setChecked(isAllowArchive);
        allowAudioCheckbox.setChecked(isAllowAudio);
    }

    @Override
    public void setPublishCameraMainSwitch(boolean checked) {
        publishCameraMainSwitch.setChecked(checked);
    }

    @Override
    public void showSaveButton(boolean show) {
        saveButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void ready() {
        // Once attached, the listener ties the settings block to the switch: on hides the state
        // text and hint, off shows them again.
        publishCameraMainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showSharingSettingsView(true);
                } else {
                    showSharingSettingsView(false);
                }
            }
        });

        publishCameraMainSwitch.setEnabled(true);
        doUnlockUserTextViews();
    }

    private void requestEditPublishing(final boolean enabled, final boolean recreateLink) {

        // Asks for confirmation only when a new link is requested for a channel the presenter
        // reports as already published. Choosing "no" closes the dialog and sends nothing.
        if (recreateLink && presenter.isChannelAlreadyPublished()) {

            new AlertDialog.Builder(MainActivity.context)
                    .setCancelable(true)
                    .setTitle(MainActivity.context.getString(R.string.are_you_sure))
                    .setMessage(MainActivity.context.getString(R.string.generate_link_confirmation_text))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            doRequestEditPublishing(enabled, recreateLink);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            doRequestEditPublishing(enabled, recreateLink);
        }
    }

    /**
     * Reads every field at the moment of the call and turns the size label back into width and
     * height through windowSizes, for example "1024x768" gives 1024 and 768.
     */
    private void doRequestEditPublishing(final boolean enabled, final boolean recreateLink) {

        String title = titleTextView.getText().toString();
        String description = channelDescriptionTextView.getText().toString();
        String additionalText = additionalTextTextView.getText().toString();
        String additionalLink = additionalLinkTextView.getText().toString();
        String windowSize = windowSizeTextView.getText().toString();
        Pair<Integer, Integer> winSize = windowSizes.get(windowSize);
        boolean allowArchiveAccess = allowArchiveCheckbox.isChecked();
        boolean allowAudioAccess = allowAudioCheckbox.isChecked();

        presenter.requestEditPublishing(enabled, recreateLink, title, description,
                additionalText, additionalLink, winSize.first, winSize.second,
                allowArchiveAccess, allowAudioAccess);
    }

    private void replaceToast(int stringId) {
        replaceToast(MainActivity.context.getString(stringId));
    }

    /**
     * Cancelling the previous toast first makes a burst of messages show only the latest.
     */
    private void replaceToast(String message) {
        if (lastMessage != null) {
            lastMessage.cancel();
        }

        lastMessage = Toast.makeText(MainActivity.context, message, Toast.LENGTH_SHORT);
        lastMessage.show();
    }

    /**
     * Turns off both the fields and their input layouts, and their hint animation.
     */
    private void doLockUserTextViews() {
        for (int i : userTextViews) {
            TextView tv = parentView.findViewById(i);
            tv.setEnabled(false);
        }

        for (int i : userTextViewsTILs) {
            TextInputLayout til = parentView.findViewById(i);
            til.setEnabled(false);
            til.setHintAnimationEnabled(false);
        }
    }

    /**
     * Reverses doLockUserTextViews and turns hint animation back on.
     */
    private void doUnlockUserTextViews() {
        for (int i : userTextViews) {
            TextView tv = parentView.findViewById(i);
            tv.setEnabled(true);
        }

        for (int i : userTextViewsTILs) {
            TextInputLayout til = parentView.findViewById(i);
            til.setEnabled(true);
            til.setHintAnimationEnabled(true);
        }
    }

    /**
     * Copies the source view's current text to the clipboard and confirms it with a toast.
     */
    private class CopyTextClickListener implements View.OnClickListener {

        TextView sourceTextView;

        CopyTextClickListener(TextView tv) {
            sourceTextView = tv;
        }

        @Override
        public void onClick(View view) {
            if (sourceTextView == null) {
                return;
            }

            String text = sourceTextView.getText().toString();

            Utils.copyToClipboard(text);

            replaceToast(R.string.copied_to_clipboard);
        }
    }

    /**
     * Reads the text at click time, so a link set after the listener was attached is still the one
     * shared.
     */
    private class ShareTextClickListener implements View.OnClickListener {

        TextView sourceTextView;

        ShareTextClickListener(TextView tv) {
            sourceTextView = tv;
        }

        @Override
        public void onClick(View view) {
            if (sourceTextView == null) {
                return;
            }

            String text = sourceTextView.getText().toString();

            Utils.engageShareIntent(text);
        }
    }

    /**
     * Opens a single-choice dialog over windowSizesOrder with the current size preselected. If the
     * text is not in the list, indexOf gives -1 and no item starts checked.
     */
    private class SizeShowListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(MainActivity.context,
                    android.R.layout.simple_list_item_single_choice, windowSizesOrder);

            // The cast assumes the window size field is a TextInputEditText.
            TextInputEditText textView = (TextInputEditText)v;
            String currentSize = textView.getText().toString();
            int selectedIndex = windowSizesOrder.indexOf(currentSize);

            new AlertDialog.Builder(MainActivity.context)
                .setCancelable(true)
                .setTitle(MainActivity.context.getString(R.string.window_size))
                .setSingleChoiceItems(arrayAdapter, selectedIndex, new AlertDialogClickListener())
                .show();
        }

        private class AlertDialogClickListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // i is a position in windowSizesOrder, because the adapter is built on that same
                // list.
                windowSizeTextView.setText(windowSizesOrder.get(i));
                windowSizeTextView.postInvalidate();
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Halves the drawable's intrinsic size, for example 48x48 becomes 24x24. setCompoundDrawables
     * uses these bounds as set, not the intrinsic ones.
     */
    private void addResizedDrawableLeft(TextView tv, int drawableId) {

        float scale=0.5f;
        Drawable image = getResources().getDrawable(drawableId);
        image.setBounds(0, 0, (int)(image.getIntrinsicWidth()*scale), (int)(image.getIntrinsicHeight()*scale));
        // 10000 is the top of the drawable level range, so level-dependent drawables are drawn in
        // full.
        image.setLevel(10000);

        tv.setCompoundDrawables(image, null, null, null);
        tv.setCompoundDrawablePadding(10);

        // padding of 4px left and right, 8px top and bottom
        tv.setPadding(4, 8, 4, 8);
    }
}
