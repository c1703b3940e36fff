/*
 * Lets the user type a camera's name and identifier. On the button, it builds a
 * CameraAddedViewModel from them and shows its confirmation text. Cloud, settings and the work
 * manager are used here only to be handed to that model.
 */
package dssl.client.screens.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.screens.NestedScreen;

/**
 * Adding a camera by typing its name and identifier; the result is a CameraAddedViewModel.
 */
public class ScreenAddManually extends NestedScreen {
    @Inject
    Cloud cloud;
    @Inject
    Settings settings;
    @Inject
    WorkManager workManager;
    @Inject
    SharedPreferences preferences;

    public ScreenAddManually() {
        setSectionId(R.layout.screen_add_manually);
    }

    public static ScreenAddManually newInstance() {
        return new ScreenAddManually();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach, so the injected fields are set before any later
        // lifecycle method, onViewCreated included, can read them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_adding_camera);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.add_manually_button).setOnClickListener(v -> {
            String name = ((TextInputLayout) view.findViewById(R.id.add_manually_name)).getEditText().getText().toString();
            String id = ((TextInputLayout) view.findViewById(R.id.add_manually_id)).getEditText().getText().toString();
            // The model is made directly, outside any ViewModelProvider, so nothing keeps it past
            // this click. Subscription is always false here, and empty fields are passed as they
            // are.
            CameraAddedViewModel added = CameraAddedViewModel_Factory.newInstance(name, id, false, cloud, settings, workManager);
            ((TextView) view.findViewById(R.id.add_manually_result)).setText(getString(R.string.camera_added, added.getCameraName(), added.getCameraId()));
        });
    }
}
