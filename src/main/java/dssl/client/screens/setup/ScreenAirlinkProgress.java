/*
 * Shows a timed progress bar while AirlinkManager sends the ssid, password and auth type from the
 * password dialog, then returns to ScreenCameraDiscovery. onAttach reads the arguments and creates
 * the manager. onResume starts sending and starts a timer that advances the bar, and onPause stops
 * both.
 */
package dssl.client.screens.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.camera.setup.AirlinkManager;
import dssl.client.screens.NestedScreen;
import dssl.client.widgets.MaskedProgress;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenAirlinkProgress extends NestedScreen {
    private final int PROGRESS_REFRESH_RATE = 30, PROGRESS_DELTA = 1;
    /**
     * Tick period in ms: 1000 / 30 * 1 is about 33.3, truncated to 33, so the bar gains roughly 30
     * steps a second.
     */
    private int progressRefreshTime = (int)(
            1000 /* ms */ / (double)PROGRESS_REFRESH_RATE * PROGRESS_DELTA
    );
    private AirlinkManager manager = null;
    private Timer timer;
    private byte auth;
    private String ssid;
    private String password;

    public ScreenAirlinkProgress() {
        setSectionId(R.layout.airlink_progress);
    }

    @Override
    public String getScreenTitle() {
        ActionBar actionBar = ((MainActivity)MainActivity.context).getSupportActionBar();
        return actionBar != null ? actionBar.getTitle().toString() : super.getScreenTitle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initFromBundle();
    }

    private void initFromBundle() {
        Bundle args = getArguments();
        if(args != null) {
            this.auth = args.getByte("auth");
            this.ssid = args.getString("ssid");
            this.password = args.getString("password");

            // The manager is created only when arguments are present.
            manager = new AirlinkManager();
            manager.initAirlink();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        manager.startAirlink(ssid, password, auth);

        MaskedProgress wfp = getView().findViewById(R.id.wifi_progress);

        // A new Timer is created on each resume because onPause cancels the old one, and a
        // cancelled Timer cannot schedule again.
        timer = new Timer();

        // The first tick comes after one second and later ticks every 33 ms. If the bar's max were
        // 100, it would fill in about 1 + 100 × 0.033 ≈ 4.3 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check and the update are posted to the main thread because the task runs on
                // the Timer's own thread.
                MainActivity.runOnMainThread(() -> {
                    if (wfp.getProgress() == wfp.getMax()) {
                        manager.stopAirlink();
                        timer.cancel();
                        timer.purge();
                        getNavigation().navigateBackTo(ScreenCameraDiscovery.class);
                    }

                    wfp.setProgress(wfp.getProgress() + PROGRESS_DELTA);
                });
            }
        }, 1000, progressRefreshTime);
    }

    @Override
    public void onPause() {
        manager.stopAirlink();
        timer.cancel();
        super.onPause();
    }

}
