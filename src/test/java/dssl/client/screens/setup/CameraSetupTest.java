/*
 * Drives MainActivity through adding a camera under Robolectric. The tests cover the discovery
 * list answered by CameraStub instances, the AirLink screen reacting to Wi-Fi state, and the
 * hotspot flow from preparing the camera to the progress screen that sends the camera the home
 * network; a last test covers parsing of capability strings and JSON encoding. Wi-Fi is faked by
 * setWifi and setConnection, which write the connectivity and Wi-Fi shadows and broadcast the
 * change. Each click is followed by a main-looper idle, so fragment transactions and posted work
 * finish before the asserts. openDiscovery sets activity, which click, save and searched need, and
 * tearDown stops the stub kept in camera.
 */
package dssl.client.screens.setup;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;
import dssl.client.camera.setup.AirlinkManager;
import dssl.client.network.wifi.EncryptionType;
import dssl.client.network.wifi.ProtocolType;
import dssl.client.network.wifi.SecurityType;
import dssl.client.screens.setup.hotspot.ScreenChooseHotspot;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetup;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetupProgress;
import dssl.client.screens.setup.hotspot.ScreenPrepareCamera;
import dssl.client.screens.setup.hotspot.wifi.ScreenWifiSelection;
import dssl.client.services.SsdpCameraDiscovery;
import dssl.client.stubs.camera.CameraStub;
import dssl.client.util.WiFiUtils;
import kotlinx.serialization.json.Json;

/**
 * Adding a camera, from the setup section's add-camera entry: discovery, AirLink, the hotspot flow
 * and the Wi-Fi state they read (the host's Wi-Fi and connectivity shadows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraSetupTest {
    /**
     * Typed as the camera model in the hotspot dialog, and expected as the prefix of the camera's
     * hotspot name.
     */
    private static final String BULLET = "TR-D2221WDIR4W";

    /**
     * JUnit builds a new instance for each test, so these fields are read from that test's
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private CameraStub camera;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Tests that never call startCamera leave camera null.
        if (camera != null) camera.stop();
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        // idle runs only tasks that are already due; delayed work needs idleFor, which moves the
        // looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity openDiscovery() throws Exception {
        // The search address is stored before launch, so the discovery screen searches where the
        // stubs answer; commit writes it at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SsdpCameraDiscovery.PREFERENCE_KEY_SEARCH_ADDRESS, CameraStub.searchAddress()).commit();
        activity = Start.launch();
        activity.findViewById(R.id.section_setup).performClick();
        idle();
        activity.findViewById(R.id.setup_add_camera).performClick();
        idle();
        assertTrue(current(activity) instanceof ScreenCameraDiscovery);
        return activity;
    }

    private CameraStub startCamera(String name, String model) throws Exception {
        // Every stub made here has the same MAC, which the hotspot test later expects as the added
        // camera's id.
        camera = new CameraStub(name, model, "Acme", "00:11:22:33:44:55");
        camera.start();
        return camera;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(View root, int id, String text) {
        ((TextInputLayout) root.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Connection info is always COMPLETED with an address, so a DISCONNECTED call differs from a
     * CONNECTED one only in the NetworkInfo state. The scan always lists the given network first,
     * with its capabilities, and then an open "Office". The broadcast makes registered receivers
     * re-read the state, and the idle delivers it.
     */
    private void setWifi(NetworkInfo.State state, String ssid, String capabilities) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        setConnection(ssid, SupplicantState.COMPLETED, true);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:01", capabilities, -50, 2412),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:02", "[ESS]", -60, 2437)));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        idle();
    }

    /**
     * Without an address the connection is left with none set, as in the ASSOCIATING case of
     * joinInSettings.
     */
    private void setConnection(String ssid, SupplicantState state, boolean withAddress) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(state);
        if (withAddress) shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The decor view is measured and laid out at its current size before it is written, so the
     * image shows the latest state of the views.
     */
    private void save(String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Start.saveWindow(activity, file);
    }

    /**
     * The adapter is set only when the search ends, so the test waits for it and then idles so the
     * list's child rows exist for getChildAt.
     */
    private ListView searched() {
        ListView list = activity.findViewById(R.id.discovery_list);
        await("the search", () -> list.getAdapter() != null);
        idle();
        return list;
    }

    /**
     * Backing out to the setup section and reopening add-camera starts a fresh search; the list is
     * looked up again because the new screen has a new view.
     */
    private ListView searchAgain() {
        activity.onBackPressed();
        idle();
        click(R.id.setup_add_camera);
        return searched();
    }

    @Test
    public void discoveryListsTheCamerasThatAnswerTheSearchAndSaysWhenNoneDo() throws Exception {
        startCamera("Porch", "XC-100");
        CameraStub yard = new CameraStub("Yard", "ZD-7", "Bolt", "00:11:22:33:44:66");
        yard.start();
        openDiscovery();

        ListView list = searched();
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the order Porch, Yard, and the second line is the vendor followed by the
        // model.
        assertEquals("Porch", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("Acme XC-100", text(list.getChildAt(0), android.R.id.text2));
        assertEquals("Yard", text(list.getChildAt(1), android.R.id.text1));
        assertEquals("Bolt ZD-7", text(list.getChildAt(1), android.R.id.text2));
        assertEquals(activity.getString(R.string.discovery_found, 2), text(activity.getWindow().getDecorView(), R.id.discovery_status));
        save("target/discovery.png");

        // The next search runs with Porch stopped, so only Yard answers.
        camera.stop();
        ListView one = searchAgain();
        assertEquals(1, one.getAdapter().getCount());
        assertEquals("Yard", text(one.getChildAt(0), android.R.id.text1));

        yard.stop();
        assertEquals(0, searchAgain().getAdapter().getCount());
        assertEquals(activity.getString(R.string.discovery_none), text(activity.getWindow().getDecorView(), R.id.discovery_status));
    }

    /**
     * Next opens the PasswordTyper child dialog, titled with the SSID "Home" that setWifi set.
     * Confirming closes it and shows the progress screen. The manager returned is the one that
     * screen started.
     */
    private AirlinkManager proceedWithPassword(ScreenAirLink airLink, String password) {
        click(R.id.buttonNext);
        Dialog dialog = ((DialogFragment) airLink.getChildFragmentManager().findFragmentByTag("PasswordTyper")).getDialog();
        assertEquals(activity.getString(R.string.enter_password_for) + " Home", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        type(dialog.getWindow().getDecorView(), R.id.password, password);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(current(activity) instanceof ScreenAirlinkProgress);
        return AirlinkManager.last();
    }

    @Test
    public void airLinkChecksTheWifiAsksThePasswordAndBroadcastsUntilTheEndOrAPause() throws Exception {
        setWifi(NetworkInfo.State.DISCONNECTED, "Home", "[ESS]");
        openDiscovery();
        click(R.id.discovery_airlink);
        ScreenAirLink airLink = (ScreenAirLink) current(activity);
        View root = airLink.requireView();
        TextView status = root.findViewById(R.id.network_status);
        // With Wi-Fi disconnected the screen shows no network and turns Next into a link to the
        // system Wi-Fi settings.
        assertEquals(activity.getString(R.string.wifi_not_connected), text(root, R.id.network_name));
        assertEquals(activity.getString(R.string.choose_wifi), text(root, R.id.buttonNext));
        click(R.id.buttonNext);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A network offering only EAP gets the auth error and a disabled Next.
        setWifi(NetworkInfo.State.CONNECTED, "Home", "[WPA2-EAP-CCMP][ESS]");
        assertEquals("Home", text(root, R.id.network_name));
        assertEquals(activity.getString(R.string.wifi_auth_error), status.getText().toString());
        assertFalse(root.findViewById(R.id.buttonNext).isEnabled());

        // A WPA/WPA2 PSK network is ready: the status is in the success colour and Next continues.
        setWifi(NetworkInfo.State.CONNECTED, "Home", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]");
        assertEquals(activity.getString(R.string.wifi_ready), status.getText().toString());
        assertEquals(activity.getColor(R.color.colorSuccess), status.getCurrentTextColor());
        assertEquals(activity.getString(R.string.step_continue), text(root, R.id.buttonNext));
        save("target/airlink.png");

        // A disconnect after a ready network: the instruction is not shown in the success colour.
        setWifi(NetworkInfo.State.DISCONNECTED, "Home", "[WPA2-PSK-CCMP][ESS]");
        assertEquals(activity.getString(R.string.connect_to_wifi), status.getText().toString());
        assertNotEquals(activity.getColor(R.color.colorSuccess), status.getCurrentTextColor());
        setWifi(NetworkInfo.State.CONNECTED, "Home", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]");

        // The app leaving the screen closes the password dialog.
        click(R.id.buttonNext);
        // The shadow's controller is read by reflection so the activity can be paused and stopped
        // in place; on stop the screen removes the open password dialog.
        org.robolectric.android.controller.ActivityController<?> controller =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop();
        idle();
        assertNull(airLink.getChildFragmentManager().findFragmentByTag("PasswordTyper"));
        controller.start().resume();
        idle();

        AirlinkManager first = proceedWithPassword(airLink, "pass 1");
        assertTrue(first.isRunning());
        assertEquals("Home", first.getSsid());
        assertEquals("pass 1", first.getPassword());
        // The auth value is the one the manager reports for this network.
        assertEquals(9, first.getAuth());
        // Back from the progress screen stops the broadcast and returns to the AirLink screen,
        // where a second run can start.
        activity.onBackPressed();
        idle();
        assertFalse(first.isRunning());
        assertTrue(current(activity) instanceof ScreenAirLink);

        AirlinkManager second = proceedWithPassword((ScreenAirLink) current(activity), "pass 2");
        assertTrue(second.isRunning());
        ScreenAirlinkProgress progress = (ScreenAirlinkProgress) current(activity);
        android.widget.ProgressBar bar = progress.requireView().findViewById(R.id.wifi_progress);
        // The bar is set three below its maximum. The test then waits for the flow to return to
        // discovery, after which the second manager has stopped and still holds its own password.
        bar.setProgress(bar.getMax() - 3);
        await("the end of the broadcast", () -> current(activity) instanceof ScreenCameraDiscovery);
        assertFalse(second.isRunning());
        assertEquals("pass 2", second.getPassword());
    }

    @Test
    public void airLinkMessageAndIconStayReadableOnTheBannerAfterNoWifi() throws Exception {
        setWifi(NetworkInfo.State.DISCONNECTED, "Home", "[ESS]");
        openDiscovery();
        click(R.id.discovery_airlink);
        View root = current(activity).requireView();
        View banner = root.findViewById(R.id.connectivity_container);
        ImageView icon = root.findViewById(R.id.connectivity_status_image);
        // With no Wi-Fi, the status icon's colour must differ from the banner background, or the
        // icon would vanish into it.
        assertNotEquals(((ColorDrawable) banner.getBackground()).getColor(), ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor());

        setWifi(NetworkInfo.State.CONNECTED, "Home", "[WPA2-EAP-CCMP][ESS]");
        TextView status = root.findViewById(R.id.network_status);
        assertEquals(activity.getString(R.string.wifi_auth_error), status.getText().toString());
        // After the change, the error text must also differ in colour from the banner.
        assertNotEquals(((ColorDrawable) banner.getBackground()).getColor(), status.getCurrentTextColor());
    }

    private Fragment hotspotScreen() {
        ScreenHotspotSetup host = (ScreenHotspotSetup) current(activity);
        // The cast fails unless the hotspot host screen is current; the steps of the flow are its
        // children in hotspot_container.
        return host.getChildFragmentManager().findFragmentById(R.id.hotspot_container);
    }

    /** From prepare-camera to choose-hotspot, the home network chosen with its password. */
    private void prepareAndChooseHomeWifi() {
        // The ready button stays disabled for the first 2 s and is enabled by 3 s on the looper
        // clock.
        Button ready = activity.findViewById(R.id.screen_prepare_camera_button);
        assertFalse(ready.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ready.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ready.isEnabled());
        click(R.id.screen_prepare_camera_button);
        assertTrue(hotspotScreen() instanceof ScreenWifiSelection);
        // back steps through the flow
        activity.onBackPressed();
        idle();
        assertTrue(hotspotScreen() instanceof ScreenPrepareCamera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.screen_prepare_camera_button);
        assertTrue(hotspotScreen() instanceof ScreenWifiSelection);
        ListView list = activity.findViewById(R.id.wifi_list);
        // Rows come from setWifi's scan results in order, each labelled with its security name;
        // the open "Office" shows as None.
        assertEquals("Home (PSK)", list.getAdapter().getItem(0));
        assertEquals("Office (None)", list.getAdapter().getItem(1));
        // Continue stays disabled until a network is picked.
        assertFalse(activity.findViewById(R.id.wifi_continue).isEnabled());
        list.performItemClick(list.getChildAt(0), 0, 0);
        type(activity.getWindow().getDecorView(), R.id.wifi_password, "home secret");
        click(R.id.wifi_continue);
        assertTrue(hotspotScreen() instanceof ScreenChooseHotspot);
    }

    /** Opens the Wi-Fi settings and comes back from them with this connection. */
    private void joinInSettings(String ssid, SupplicantState state) {
        click(R.id.go_to_wifi_button);
        assertEquals(View.GONE, activity.findViewById(R.id.go_to_wifi_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continue_button).getVisibility());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        setConnection(ssid, state, state == SupplicantState.COMPLETED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void hotspotFlowPreparesTheCameraJoinsItsHotspotAndSendsItTheHomeNetwork() throws Exception {
        // Location is granted before the flow starts, so the Wi-Fi selection can list the scan at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setWifi(NetworkInfo.State.CONNECTED, "Home", "[WPA2-PSK-CCMP][ESS]");
        startCamera("Porch", BULLET);
        // The stored address is where the progress screen reaches the stub.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ScreenHotspotSetupProgress.PREFERENCE_KEY_CAMERA_ADDRESS, camera.address()).commit();
        openDiscovery();
        click(R.id.discovery_hotspot);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's answers choose the screen's content: this model with the speaker box
        // checked gives the bullet picture and the body text for a camera with a speaker.
        type(dialog.getWindow().getDecorView(), R.id.camera_model, BULLET);
        ((CheckBox) dialog.findViewById(R.id.camera_has_speaker)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(hotspotScreen() instanceof ScreenPrepareCamera);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(activity.getString(R.string.title_adding_camera), activity.getSupportActionBar().getTitle());
        ImageView picture = activity.findViewById(R.id.screen_prepare_camera_img);
        assertEquals(R.drawable.camera_frame_bullet, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.prepare_camera_body), text(activity.getWindow().getDecorView(), R.id.screen_prepare_camera_body));
        assertEquals(activity.getString(R.string.prepare_camera_reset_description_bullet_camera), text(activity.getWindow().getDecorView(), R.id.reset_description));
        prepareAndChooseHomeWifi();

        View root = activity.getWindow().getDecorView();
        // The hint names the camera's hotspot, the model followed by asterisks, together with the
        // second string passed here.
        assertEquals(activity.getString(R.string.hotspot_wifi_name_hint, BULLET + "*****", "12345678"), text(root, R.id.hotspot_name_hint));
        save("target/choose-hotspot.png");
        Button next = activity.findViewById(R.id.continue_button);
        // Joining the home network, and only as far as ASSOCIATING, keeps Continue disabled.
        joinInSettings("Home", SupplicantState.ASSOCIATING);
        assertFalse(next.isEnabled());
        setConnection("Home", SupplicantState.COMPLETED, true);
        // The state-change broadcast makes the screen re-read the now COMPLETED connection.
        // Continue turns on, but the screen stays on the hotspot choice because the joined network
        // is not the camera's hotspot.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
        assertTrue(next.isEnabled());
        assertTrue(hotspotScreen() instanceof ScreenChooseHotspot);

        // The no-hotspot button restarts the flow at the prepare step, so the full preparation is
        // repeated.
        click(R.id.no_hotspot_button);
        assertTrue(hotspotScreen() instanceof ScreenPrepareCamera);
        prepareAndChooseHomeWifi();
        // A joined SSID that starts with the model counts as the camera's hotspot and opens the
        // progress screen.
        joinInSettings(BULLET + "A1B2C", SupplicantState.COMPLETED);
        assertTrue(hotspotScreen() instanceof ScreenHotspotSetupProgress);

        Fragment progress = hotspotScreen();
        // The status reports the name and MAC that the stub answers with, once setup has finished.
        await("the camera added", () -> activity.getString(R.string.camera_added, "Porch", "00:11:22:33:44:55")
                .equals(text(progress.requireView(), R.id.hotspot_setup_status)));
        CameraAddedViewModel added = new ViewModelProvider(progress).get(CameraAddedViewModel.class);
        assertEquals("Porch", added.getCameraName());
        assertEquals("00:11:22:33:44:55", added.getCameraId());
        assertFalse(added.isSubscribe());
        // The stub received the chosen network, the typed password and the PSK security name.
        Map<String, String> sent = new HashMap<>();
        sent.put("ssid", "Home");
        sent.put("password", "home secret");
        sent.put("security", "PSK");
        assertEquals(sent, camera.wifi());

        // back from the progress stays on the hotspot choice, though the camera's hotspot is joined
        activity.onBackPressed();
        idle();
        assertTrue(hotspotScreen() instanceof ScreenChooseHotspot);
    }

    @Test
    public void wifiSelectionListsScanResultsOnceLocationIsGrantedAndFollowsNewScans() throws Exception {
        setWifi(NetworkInfo.State.CONNECTED, "Home", "[WPA2-PSK-CCMP][ESS]");
        openDiscovery();
        click(R.id.discovery_hotspot);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.camera_model, "XC-100");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A model typed without the speaker box gives the generic picture and the body text for a
        // camera without a speaker.
        assertEquals(R.drawable.camera_setup_prepare_img, shadowOf(((ImageView) activity.findViewById(R.id.screen_prepare_camera_img)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.prepare_camera_body_without_speaker), text(activity.getWindow().getDecorView(), R.id.screen_prepare_camera_body));
        // Three seconds on the looper clock enable the ready button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.screen_prepare_camera_button);

        // Without the location permission no network is listed; the screen asks for it.
        ListView list = activity.findViewById(R.id.wifi_list);
        // No permission was granted in this test, so the list starts empty and the screen asks for
        // fine location.
        assertEquals(0, list.getAdapter().getCount());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow must hold the grant before the result is forwarded, because the screen checks
        // the permission again when it reloads.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // A new scan replaces the list entirely once the broadcast arrives: one WEP network is all
        // that is left.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[WEP][ESS]", -40, 2462)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cafe (WEP)", list.getAdapter().getItem(0));
    }

    @Test
    public void securityTypesParseFromCapabilitiesAndEncryptionTypesSerializeByName() {
        // A bare [ESS] means no security, and [WEP] means WEP.
        assertEquals(SecurityType.None.INSTANCE, WiFiUtils.getSecurityType("[ESS]"));
        assertEquals(SecurityType.WEP.INSTANCE, WiFiUtils.getSecurityType("[WEP][ESS]"));
        // PSK entries are grouped by protocol with their ciphers, and the RSN entry adds no
        // protocol of its own. A cipher outside the known set becomes Unknown, and PSK mixed with
        // EAP makes the whole type Unknown.
        assertEquals(new SecurityType.PSK(Set.of(new ProtocolType.WPA(Set.of(EncryptionType.TKIP.INSTANCE, EncryptionType.CCMP.INSTANCE)),
                new ProtocolType.WPA2(Set.of(EncryptionType.CCMP.INSTANCE)))), WiFiUtils.getSecurityType("[WPA-PSK-TKIP+CCMP][WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]"));
        assertEquals(new SecurityType.PSK(Set.of(new ProtocolType.WPA2(Set.of(EncryptionType.Unknown.INSTANCE)))), WiFiUtils.getSecurityType("[WPA2-PSK-GCMP256][ESS]"));
        assertEquals(SecurityType.Unknown.INSTANCE, WiFiUtils.getSecurityType("[WPA2-PSK-CCMP][WPA2-EAP-CCMP][ESS]"));
        assertEquals("PSK", WiFiUtils.getSecurityType("[WPA2-PSK-CCMP]").getName());

        // Encryption types encode as their names, and Unknown as "?". Decoding "None" gives None,
        // and any name that is not recognised, including "?", gives Unknown.
        assertEquals("\"TKIP\"", Json.Default.encodeToString(EncryptionType.Companion, EncryptionType.TKIP.INSTANCE));
        assertEquals("\"?\"", Json.Default.encodeToString(EncryptionType.Companion, EncryptionType.Unknown.INSTANCE));
        assertEquals(EncryptionType.CCMP.INSTANCE, Json.Default.decodeFromString(EncryptionType.Companion, "\"CCMP\""));
        assertEquals(EncryptionType.None.INSTANCE, Json.Default.decodeFromString(EncryptionType.Companion, "\"None\""));
        assertEquals(EncryptionType.Unknown.INSTANCE, Json.Default.decodeFromString(EncryptionType.Companion, "\"WEP104\""));
        assertEquals(EncryptionType.Unknown.INSTANCE, Json.Default.decodeFromString(EncryptionType.Companion, "\"?\""));
    }
}
