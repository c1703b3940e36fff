/*
 * Runs the Wi-Fi step of camera setup: it shows the phone's current Wi-Fi network, checks whether
 * its authentication type is known, and asks for the password before opening the progress screen.
 * updateNetworkStatus refreshes the banner, the images and the Next button on every resume and on
 * connectivity events. The button's tag chooses between opening the password dialog and opening
 * Wi-Fi settings. The nested PasswordTyper gets its navigation in onAttachFragment and forwards
 * ssid, auth and password to ScreenAirlinkProgress. The three step texts are shrunk to the
 * smallest fitted size.
 */
package dssl.client.screens.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.SubscriptionWindow;
import dssl.client.navigation.NestedNavigation;
import dssl.client.screens.NestedScreen;
import dssl.client.util.UtilsK;
import dssl.client.util.WiFiUtils;
import dssl.client.widgets.AutoResizeTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScreenAirLink extends NestedScreen implements TextAdjustedListener {
    /**
     * Button clicking logic controlling tags.
     */
    private final int NEXT_TAG = 0, SETTINGS_TAG = 1;

    private float currentMinSize = 0.f;

    private RelativeLayout connectivityContainer = null;
    private ImageView connectivityImage = null;
    private TextView networkName = null;
    private TextView networkStatus = null;
    private Button buttonNext = null;
    private ImageView stepImage = null;
    /**
     * Fitted text size for each step view, keyed by the id passed to onTextAdjusted. The map is
     * emptied after each round in which all three steps have reported.
     */
    private Map<Integer, Float> sizes = new HashMap<>();

    private WifiInfo currentInfo = null;
    private String ssid = null;
    /**
     * Auth type of the current SSID, as returned by WiFiUtils. It starts at -1 and is overwritten
     * on each refresh that finds an SSID, then passed to the dialog as the auth argument.
     */
    private byte auth = -1;

    private AutoResizeTextView stepOne, stepTwo, stepThree;

    public ScreenAirLink() {
        setSectionId(R.layout.screen_setup_airlink);
    }

    public static ScreenAirLink newInstance() {
        return new ScreenAirLink();
    }

    @Override
    public String getScreenTitle() {
        // Keeps whatever title the activity's action bar already shows. Without an action bar it
        // falls back to the parent's title.
        ActionBar actionBar = ((MainActivity)MainActivity.context).getSupportActionBar();
        return actionBar != null ? actionBar.getTitle().toString() : super.getScreenTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        connectivityContainer = view.findViewById(R.id.connectivity_container);
        connectivityImage = view.findViewById(R.id.connectivity_status_image);
        networkName = view.findViewById(R.id.network_name);
        networkStatus = view.findViewById(R.id.network_status);
        buttonNext = view.findViewById(R.id.buttonNext);
        stepImage = view.findViewById(R.id.content_aware_image);

        stepOne = view.findViewById(R.id.step_one_text);
        stepTwo = view.findViewById(R.id.step_two_text);
        stepThree = view.findViewById(R.id.step_three_text);

        // Each step view calls onTextAdjusted on this screen after it fits its text, which feeds
        // the shared minimum size.
        stepOne.addListener(this);
        stepTwo.addListener(this);
        stepThree.addListener(this);

        buttonNext.setOnClickListener(v -> {
            // The cast needs an Integer tag. updateNetworkStatus sets one from onResume before the
            // user can tap.
            int tag = (int)v.getTag();
            switch (tag) {
                case NEXT_TAG: {
                    FragmentManager fm = getChildFragmentManager();
                    // The dialog gets the SSID and auth type currently shown on screen. It is
                    // added under its simple class name, which onStop uses to find it again.
                    PasswordTyper typer = new PasswordTyper();
                    Bundle args = new Bundle();
                    args.putByte("auth", auth);
                    args.putString("ssid", ssid);
                    typer.setArguments(args);
                    typer.show(fm, typer.getClass().getSimpleName());
                    break;
                }
                case SETTINGS_TAG: {
                    Intent intent = new Intent(UtilsK.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    break;
                }
            }
        });

        return view;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Hands the dialog this screen's navigation, which its positive button needs to open the
        // progress screen. This also covers a dialog that the fragment manager re-attaches.
        if (childFragment instanceof PasswordTyper) {
            ((PasswordTyper) childFragment).navigation = getNavigation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.availabilityReceiver.setType(1);

        // Subscribing here and unsubscribing in onPause limits connectivity callbacks to the time
        // the screen is active. The direct refresh below updates the view even if no event
        // arrives.
        SubscriptionWindow.getConnectivitySubscription().subscribe(this);

        updateNetworkStatus();
    }

    @Override
    public void onStop() {
        PasswordTyper typer = (PasswordTyper) (getChildFragmentManager()
                .findFragmentByTag(PasswordTyper.class.getSimpleName()));
        // dismissAllowingStateLoss is used because onStop can run after the state has been saved,
        // when a plain dismiss would throw.
        if(typer != null) { typer.dismissAllowingStateLoss(); }
        super.onStop();
    }

    @Override
    public void onPause() {
        SubscriptionWindow.getConnectivitySubscription().unsubscribe(this);
        MainActivity.availabilityReceiver.setType(7);
        super.onPause();
    }

    private void updateNetworkStatus() {
        ssid = getCurrentSsid();
        // Re-enabled on every refresh, since an earlier refresh may have disabled it for an
        // undefined auth type.
        buttonNext.setEnabled(true);

        if (ssid == null) {
            networkName.setText(R.string.wifi_not_connected);
            networkStatus.setText(R.string.connect_to_wifi);
            // Copies the name's colors so that an earlier success or error color on the status
            // line is cleared.
            networkStatus.setTextColor(networkName.getTextColors());
            connectivityContainer.setBackgroundResource(R.color.colorError);
            connectivityImage.setImageResource(R.drawable.wifi_not_ready);
            buttonNext.setTag(SETTINGS_TAG);
            buttonNext.setText(R.string.choose_wifi);
            // Without Wi-Fi, tapping the red banner also opens Wi-Fi settings. The else branch
            // removes this listener again.
            connectivityContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UtilsK.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });

            stepImage.setImageResource(R.drawable.connect_to_wifi_failed);
        } else {
            connectivityContainer.setOnClickListener(null);
            connectivityContainer.setBackgroundResource(android.R.color.transparent);
            networkName.setText(ssid);
            connectivityImage.setImageResource(R.drawable.wifi_ready);
            buttonNext.setTag(NEXT_TAG);
            buttonNext.setText(R.string.step_continue);
            stepImage.setImageResource(R.drawable.connect_to_wifi_ok);

            // The auth type is stored even when it is undefined. In that case Next stays disabled,
            // so the dialog cannot be opened with AuthModeUndefined.
            if ((auth = WiFiUtils.getAuthTypeBySsid(ssid)) == WiFiUtils.AuthModeUndefined) {
                networkStatus.setTextColor(MainActivity.context.getResources().getColor(R.color.colorError));
                connectivityImage.setImageResource(R.drawable.wifi_some_error);
                networkStatus.setText(R.string.wifi_auth_error);
                buttonNext.setEnabled(false);
            } else {
                networkStatus.setTextColor(MainActivity.context.getResources().getColor(R.color.colorSuccess));
                connectivityImage.setImageResource(R.drawable.wifi_ready);
                networkStatus.setText(R.string.wifi_ready);
            }
        }
    }

    /**
     * Returns null when Wi-Fi is not connected or the reported SSID is empty. Otherwise it returns
     * the SSID with any surrounding quotes removed.
     */
    private String getCurrentSsid() {
        String ssid = null;
        ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            setCurrentInfo();
            if (currentInfo != null && currentInfo.getSSID().length() > 0) {
                ssid = currentInfo.getSSID();
            }
        }
        // From Android 4.2 on, WifiInfo.getSSID wraps a UTF-8 name in double quotes, so "HomeNet"
        // with quotes becomes HomeNet. A name without quotes at both ends is left as it is.
        if(ssid != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                ssid = ssid.substring(1, ssid.length()-1);
            }
        }
        return ssid;
    }

    private void setCurrentInfo()
    {
        WifiManager wifiManager = (WifiManager) MainActivity.context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Stores the info in a field instead of returning it; getCurrentSsid reads currentInfo
        // right after this call.
        currentInfo = wifiManager.getConnectionInfo();
    }

    @Subscribe(tagged = { Subscribe.Tags.Create, Subscribe.Tags.Finish, Subscribe.Tags.Update})
    @UiThread
    public void onConnectivityChanged(NetworkInfo info) {
        // Refreshes for a null info, for any Wi-Fi event, or when another network type
        // disconnects. Other non-Wi-Fi changes are ignored.
        if(info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
            updateNetworkStatus();
        } else if(info.getState() == NetworkInfo.State.DISCONNECTED) {
            updateNetworkStatus();
        }
    }

    @Override
    public void onTextAdjusted(float size, int stepId) {
        // A later report for the same step overwrites the earlier one within a round.
        sizes.put(stepId, size);
        if(allTextViewsAdjusted()) {
            // Example: steps fitted to 14, 16 and 18 all get 14, so the three texts match. All
            // three keys are present at this point, so the map holds three values.
            float min = Collections.min(sizes.values());
            // View changes are posted through MainActivity.runOnMainThread. The map is cleared
            // straight away, so the next round needs fresh reports from all three steps.
            MainActivity.runOnMainThread(() -> {
                stepOne.setMinTextSize(min);
                stepTwo.setMinTextSize(min);
                stepThree.setMinTextSize(min);

                stepOne.setTextSize(min);
                stepTwo.setTextSize(min);
                stepThree.setTextSize(min);
            });
            sizes.clear();
        }
    }

    private boolean allTextViewsAdjusted() {
        // A round completes only if onTextAdjusted receives each step view's id as its stepId.
        return sizes.containsKey(stepOne.getId())
                && sizes.containsKey(stepTwo.getId())
                && sizes.containsKey(stepThree.getId());
    }

    /**
     * Expects arguments holding ssid and auth, and needs navigation set by the parent before the
     * positive button is pressed.
     */
    public static class PasswordTyper extends androidx.fragment.app.DialogFragment {
        NestedNavigation navigation;

        public PasswordTyper() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getContext().getResources().getString(R.string.enter_password_for) +
                            " " + getArguments().getString("ssid"))
                    .setView(R.layout.password_dialog_layout)
                    .setPositiveButton(R.string.proceed, (dialog, which) -> {
                        dialog.dismiss();

                        Fragment fragment = new ScreenAirlinkProgress();
                        Bundle args = fragment.getArguments();

                        // Adds the typed password to this dialog's own arguments and merges in any
                        // arguments the new progress screen already carries. The combined bundle
                        // then becomes the progress screen's arguments.
                        Bundle tmpArgs = getArguments();
                        tmpArgs.putString("password", ((TextInputLayout)((AlertDialog)dialog)
                                .findViewById(R.id.password)).getEditText()
                                .getText().toString());

                        tmpArgs.putAll(args);
                        fragment.setArguments(tmpArgs);

                        navigation.navigateTo(fragment);
                    }).create();
        }
    }
}
