/*
 * Offers three ways to add a camera and, meanwhile, lists the cameras found on the local network.
 * Discovery runs on a background thread once per view creation. Its result is posted back to the
 * main thread and applied only if the same view is still shown. The hotspot way first asks for the
 * camera's model and features in a dialog and then opens ScreenHotspotSetup with them; AirLink and
 * manual adding open their screens directly.
 */
package dssl.client.screens.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.restful.Camera;
import dssl.client.restful.Cloud;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetup;
import dssl.client.services.SsdpCameraDiscovery;

/**
 * Adding a camera: lists the cameras discovery finds on the network and offers the ways to add
 * one: AirLink, the camera's hotspot, or by hand. AirLink returns here when it is done.
 */
public class ScreenCameraDiscovery extends NestedScreen {
    @Inject
    Cloud cloud;
    @Inject
    SsdpCameraDiscovery discovery;

    public ScreenCameraDiscovery() {
        setSectionId(R.layout.screen_camera_discovery);
    }

    public static ScreenCameraDiscovery newInstance() {
        return new ScreenCameraDiscovery();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injecting before super.onAttach makes cloud and discovery available by the time
        // onViewCreated starts the search.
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
        view.findViewById(R.id.discovery_airlink).setOnClickListener(v -> getNavigation().navigateTo(ScreenAirLink.newInstance()));
        view.findViewById(R.id.discovery_hotspot).setOnClickListener(v -> chooseHotspotCamera());
        view.findViewById(R.id.discovery_add_manually).setOnClickListener(v -> getNavigation().navigateTo(ScreenAddManually.newInstance()));

        TextView status = view.findViewById(R.id.discovery_status);
        ListView list = view.findViewById(R.id.discovery_list);
        status.setText(R.string.discovery_searching);
        // search() blocks, so it runs on its own named thread. A new search starts each time the
        // view is created, for example after a rotation.
        MainActivity.runOnBackgroundThread(() -> {
            List<Camera> cameras = discovery.search();
            MainActivity.runOnMainThread(() -> {
                // If the view was destroyed or recreated during the search, getView() is null or a
                // different view. These stale results are then dropped instead of being written
                // into detached widgets.
                if (getView() != view) {
                    return;
                }
                // For example, three cameras found give the discovery_found text with 3, and none
                // gives discovery_none.
                status.setText(cameras.isEmpty() ? getString(R.string.discovery_none) : getString(R.string.discovery_found, cameras.size()));
                list.setAdapter(new ArrayAdapter<Camera>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, cameras) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        // The base adapter inflates or reuses the two-line item and fills text1
                        // from the camera's toString. Both lines are then overwritten: text1 with
                        // the name, and text2 with the vendor and model joined by a space.
                        View item = super.getView(position, convertView, parent);
                        Camera camera = getItem(position);
                        ((TextView) item.findViewById(android.R.id.text1)).setText(camera.getName());
                        ((TextView) item.findViewById(android.R.id.text2)).setText(camera.getVendor() + " " + camera.getModel());
                        return item;
                    }
                });
            });
        }, "CameraDiscovery");
    }

    /**
     * The hotspot flow needs the camera's model and whether it has a speaker or an LED.
     */
    private void chooseHotspotCamera() {
        // The form is inflated without a parent because the dialog hosts it. Its values are read
        // only when the positive button is pressed, and the model is trimmed of surrounding spaces
        // and may be empty.
        View form = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_camera_model, null);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.discovery_hotspot)
                .setView(form)
                .setPositiveButton(R.string.proceed, (dialog, which) -> getNavigation().navigateTo(ScreenHotspotSetup.newInstance(
                        ((TextInputLayout) form.findViewById(R.id.camera_model)).getEditText().getText().toString().trim(),
                        ((CheckBox) form.findViewById(R.id.camera_has_speaker)).isChecked(),
                        ((CheckBox) form.findViewById(R.id.camera_has_led_indicator)).isChecked())))
                .show();
    }
}
