package dssl.client.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import dagger.android.support.AndroidSupportInjection;

import dssl.client.R;
import dssl.client.common.contracts.SignInWithGoogle;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.Cloud;
import dssl.client.restful.Server;
import dssl.client.util.UiUtils;

import javax.inject.Inject;

/**
 * Экран входа в CLOUD. Содержит поля для ввода учётных данных CLOUD и кнопки управления соединением.
 */
public class ScreenCloud extends CombinedScreen implements View.OnClickListener {

    /**
     * Layout and flags are set in the constructor, so each new instance is configured the same
     * way.
     */
    public static ScreenCloud newInstance() {
        return new ScreenCloud();
    }

    public ScreenCloud() {
        super();
        setSectionId(R.layout.screen_cloud);
        addFlag(Screen.ScreenFlag.FORCED_TOP_LEVEL_ALERTS);
    }

    @Inject Cloud cloud;

    // Связанные объекты. View, с которыми производится взаимодействие.
    private TextView               cloudConnectionState;
    private ProgressBar            cloudPageLoadingIndicator;
    private MaterialButton         cloudSignButton;
    private TextInputLayout        usernameField;
    private TextInputLayout        passwordField;
    private Button                 demoButton;
    private Button                 registerTextButton;
    private SignInButton           googleSignInButton;

    // Если ScreenCloud подписан на обновления событий Cloud или нет.
    private boolean subscribedToCloudAvailabilityChanges = false;
    // Сигнализация о попытке входа в аккаунт.
    private boolean userStartSignin = false;

    // Пара SignInWithGoogle-callback обрабатывающая взаимодействие с пользователем при попытке
    // выбрать или добавить аккаунт Google.
    private ActivityResultLauncher<GoogleSignInClient> signInWithGoogle = registerForActivityResult(
            new SignInWithGoogle(),
            result -> ScreenCloud.this.handleGoogleSignInResult(result));

    // Обработчик переключения кнопки входа/выхода.
    private final MaterialButton.OnCheckedChangeListener onCheckedChangeListener = (button, checked) -> {
        // Состояние кнопки определяет, нужно ли войти в аккаунт или выйти из него.
        clickButtonSignIn(!checked);
    };

    @Override
    public void onAttach(@NonNull Context context) {
        // The cloud field must be injected before super.onAttach, because the lifecycle callbacks
        // that follow read it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Связываем внутренний cloudConnectionState с соответствующим View интерфейса.
        cloudConnectionState = view.findViewById(R.id.cloud_connection_state);
        // Связываем внутренний cloudPageLoadingIndicator с соответствующим View интерфейса.
        cloudPageLoadingIndicator = view.findViewById(R.id.cloud_wait_indicator);
        // Связываем внутренний usernameField с соответствующим View интерфейса.
        usernameField = view.findViewById(R.id.cloud_editable_login);
        // Связываем внутренний passwordField с соответствующим View интерфейса.
        passwordField = view.findViewById(R.id.cloud_editable_password);
        // Связываем внутренний cloudSignButton с соответствующим View интерфейса.
        cloudSignButton = view.findViewById(R.id.cloud_sign_button);

        // googleSignInButton stays null when Google sign-in is unavailable, so later code must
        // null-check it.
        if(cloud.isGoogleSignInAvailable()) {
            // Связываем внутренний googleSignInButton с соответствующим View интерфейса.
            googleSignInButton = view.findViewById(R.id.google_sign_in_button);
            googleSignInButton.setVisibility(View.VISIBLE);
            googleSignInButton.setOnClickListener(this);
        }
        // Связываем внутренний demoButton с соответствующим View интерфейса.
        demoButton = view.findViewById(R.id.demo_button);
        demoButton.setOnClickListener(this);
        // Связываем внутренний registerTextButton с соответствующим View интерфейса.
        registerTextButton = view.findViewById(R.id.cloud_register_button);
        registerTextButton.setOnClickListener(this);
        if (FeatureToggleRegistry.isRegistrationEnabled())
            registerTextButton.setVisibility(View.VISIBLE);

        setTextInTextInputLayout(usernameField, cloud.user);
        setTextInTextInputLayout(passwordField, cloud.password);
        // Pressing Done on the password field saves the fields and starts a sign-in without
        // touching the toggle. Returning false leaves the action unconsumed, so default IME
        // handling still runs.
        passwordField.getEditText().setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.hideSoftKeyboard();
                this.updateCloudCredentials(false);
                this.switchCloudState(false);
            }
            return false;
        });

        // If the demo login is shown, its password is always cleared. The login itself is cleared
        // only when the cloud is disabled.
        clearDemoLoginPassword(!cloud.enable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Подписываемся на обновления от Cloud.
        subscribeToCloudEvents();
        // Обновляем отображение состояния подключения к Cloud.
        cloudSessionNotAvailable(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribeFromCloudEvents();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_section_cloud_login);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.cloud_register_button:
                hideSoftKeyboard();
                getNavigation().navigateTo(NavigationUtils.Destination.CloudRegistrationForms.INSTANCE);
                break;
            case R.id.google_sign_in_button:
                // Disabling the button stops a second sign-in launch while one is running.
                // updateSignButtonState enables it again once no connection is active or in
                // progress.
                view.setEnabled(false);
                googleSignIn();
                break;
            case R.id.demo_button:
                // The demo button fills in the demo credentials and then signs in like a manual
                // login.
                setTextInTextInputLayout(usernameField, getString(R.string.demo_user));
                setTextInTextInputLayout(passwordField, getString(R.string.demo_password));
                clickButtonSignIn(false);
                break;
        }
    }

    private void clearDemoLoginPassword(boolean asLogout)
    {
        String login = usernameField.getEditText().getText().toString();
        if ( getString(R.string.demo_user).equals(login)) {
            setTextInTextInputLayout(passwordField, null);
            if (asLogout)
                setTextInTextInputLayout(usernameField, null);
        }
    }

    private void setTextInTextInputLayout(TextInputLayout textInputLayout, String text)
    {
        textInputLayout.getEditText().setText(text);
    }

    private void clickButtonSignIn(boolean disconnect) {
        // At this point the toggle already holds its new checked state, so the title follows the
        // user's click.
        updateSignButtonTitle();
        updateCloudCredentials(disconnect);
        switchCloudState(disconnect);
    }

    private void googleSignIn() {
        cloudConnectionState.setText(getString(R.string.google_auth_request));
        cloudPageLoadingIndicator.setVisibility(ProgressBar.VISIBLE);
        // The state is set to CONNECTING before the picker opens, so UI refreshes during the flow
        // treat the connection as in progress.
        cloud.setAvailabilty(Server.AvailabilityState.CONNECTING);
        cloud.setSilentLogin(false);

        // Запускается процесс авторизации через Google. Результат обрабатывается
        // в handleGoogleSignInResult.
        signInWithGoogle.launch(cloud.getGoogleSignInClient());
    }

    private void handleGoogleSignInResult(@Nullable Task<GoogleSignInAccount> result) {
        // The username field is refilled only when the cloud accepts the Google result. A
        // cancelled or failed result leaves the fields as they are.
        if (cloud.handleGoogleSignIn(result)) {
            setTextInTextInputLayout(usernameField, cloud.user);
        }
    }

    // Подписывается на события Cloud.
    private void subscribeToCloudEvents() {
        // The flag prevents registering twice across repeated onStart calls. The UI is synced to
        // the current session before events start arriving.
        if (!subscribedToCloudAvailabilityChanges) {
            subscribedToCloudAvailabilityChanges = true;
            analyzeCloudSessionAvailableState();
            SubscriptionWindow.getCloudSubscription().subscribe(this);
        }
    }

    // Отписывается от событий Cloud.
    private void unsubscribeFromCloudEvents() {
        if (subscribedToCloudAvailabilityChanges) {
            subscribedToCloudAvailabilityChanges = false;
            SubscriptionWindow.getCloudSubscription().unsubscribe(this);
        }
    }

    private void updateSignButtonTitle() {
        cloudSignButton.setText(cloudSignButton.isChecked() ? R.string.button_cloud_sign_out : R.string.button_cloud_sign_in);
    }

    private void updateSignButtonState() {
        // Events can arrive when no view exists. Without this check, the field accesses below
        // would fail.
        if (getView() == null)
            return;

        // Если соединение с облаком активно или устанавливается, то запрещаем изменение введенных логина и пароля.
        boolean disabledConnection = cloud.isDisabledConnection() || cloud.isInactiveConnection();
        // Editing is allowed when the connection is disabled or inactive, or when it is neither
        // connecting nor online. Example: if connecting is true and disabled is false, the fields
        // are locked.
        boolean enabledConnection = cloud.isActiveConnectingNow() || cloud.isOnline();
        boolean isEditableArea = disabledConnection || !enabledConnection;

        usernameField.getEditText().setEnabled(isEditableArea);
        passwordField.getEditText().setEnabled(isEditableArea);
        passwordField.setEndIconVisible(isEditableArea);

        if (cloudSignButton != null) {
            // The listener is removed while setChecked runs. Otherwise the programmatic change
            // would call clickButtonSignIn and log in or out again.
            cloudSignButton.removeOnCheckedChangeListener(onCheckedChangeListener);
            // Если клиент полностью подключен к облаку или пытается это сделать, то кнопка переключается в состояние "Выйти", в противном случае в состояние "Войти".
            cloudSignButton.setChecked(enabledConnection);
            updateSignButtonTitle();
            cloudSignButton.addOnCheckedChangeListener(onCheckedChangeListener);

            // Если способ аутентификации GOOGLE и соединение активно или устанавливается, то скрываем поле пароля.
            if (cloud.getAuthenticationMethod() == Cloud.AuthenticationMethod.GOOGLE && enabledConnection) {
                // The same listener guard applies here, with the toggle forced into the sign-out
                // position for a Google session.
                cloudSignButton.removeOnCheckedChangeListener(onCheckedChangeListener);
                cloudSignButton.setChecked(true);
                updateSignButtonTitle();
                cloudSignButton.addOnCheckedChangeListener(onCheckedChangeListener);
                passwordField.setVisibility(View.GONE);
            } else
                passwordField.setVisibility(View.VISIBLE);
        }

        // При активном или устанавливаемом соединении кнопка "Demo" скрыта.
        if (demoButton != null)
            demoButton.setVisibility(enabledConnection ? Button.INVISIBLE : Button.VISIBLE);

        if(registerTextButton != null)
            registerTextButton.setVisibility((!enabledConnection && FeatureToggleRegistry.isRegistrationEnabled()) ? View.VISIBLE : View.GONE);

        if (googleSignInButton != null) {
            googleSignInButton.setEnabled(!enabledConnection);
            googleSignInButton.setVisibility(enabledConnection ? SignInButton.GONE : SignInButton.VISIBLE);
        }
    }

    private void switchCloudState(boolean disconnect) {
        // The sign-in button state and the saved credentials are always refreshed after the
        // action, whichever branch ran.
        if (disconnect)
            cloudLogout();
        else
            cloudLogin();

        updateSignButtonState();

        // После входа или выхода сохраняем параметры аутентификации.
        saveCloudLogin();
    }

    private void updateCloudCredentials(boolean disconnect) {
        // Обновляем состояние Cloud в соответствии с значениями полей.
        cloud.setCredentials(String.valueOf(usernameField.getEditText().getText()).replaceAll("\\s", ""), String.valueOf(passwordField.getEditText().getText()));
        clearDemoLoginPassword(disconnect);
    }

    private void cloudLogin() {
        // This marks the sign-in as user-started, so a later successful session event navigates
        // back to root exactly once.
        userStartSignin = true;
        // Any running session is logged out before the new credentials are applied.
        if (cloud.enable) {
            cloud.isUserLogout = true;
            cloud.logout();
        }
        // Если пользователь не ввел логин, то сразу деактивируем Cloud. В противном случае разрешаем Cloud входить в это подключение.
        if (cloud.user.length() == 0) {
            cloud.isUserLogout = true;
            cloud.disable();
        } else {
            cloud.setAuthenticationMethod(Cloud.AuthenticationMethod.EMAIL);
            cloud.setSilentLogin(false);
            cloud.enable();
            cloudConnectionState.setText(getString(R.string.connecting));
            cloudPageLoadingIndicator.setVisibility(ProgressBar.VISIBLE);
        }
    }

    private void cloudLogout() {
        if (cloud.enable) {
            cloud.isUserLogout = true;
            cloud.disable();
            // при выходе - очищаем стену
            coordinatorRoot.cleanWallScreen();
        }
        // The sign-out hint and hidden indicator are shown even when the cloud was already
        // disabled.
        cloudConnectionState.setText(getString(R.string.hint_cloud_signout));
        cloudPageLoadingIndicator.setVisibility(ProgressBar.GONE);
        // The method is reset to NONE so that updateSignButtonState no longer hides the password
        // field.
        cloud.setAuthenticationMethod(Cloud.AuthenticationMethod.NONE);
    }

    // Вызывает соответствующие методы для сигнализирования о текущем состоянии облака.
    private void analyzeCloudSessionAvailableState() {
        // Сначала проверяем, включен ли Cloud.
        if(!cloud.enable)
            return;

        // На основании идентификатора сессии определяем подключение/отключение к клиенту.
        if (cloud.getCurrentSid().length() == 0) {
            // An empty session id means no session. If there is also no last error, the screen
            // shows a reconnect in progress instead of a failure.
            cloudSessionNotAvailable(null);
            if (cloud.last_error == null) {
                cloudSessionRenewing(null);
            }
        } else {
            cloudSessionAvailable(null);
        }
    }

    @Subscribe(tagged = Subscribe.Tags.Running)
    @UiThread
    public void cloudSessionRenewing(SessionAvailableEvent event) {
        cloudConnectionState.setText(getString(R.string.availability_state_cloud_connecting));
        cloudPageLoadingIndicator.setVisibility(ProgressBar.VISIBLE);

        updateSignButtonState();
    }

    @Subscribe(tagged = {Subscribe.Tags.Failed, Subscribe.Tags.Disable})
    @UiThread
    public void cloudSessionNotAvailable(SessionAvailableEvent event) {
        // Обновляет состояние кнопок и полей и отображает состояние, специфичное для CLOUD, через resources.
        updateSignButtonState();
        cloudConnectionState.setText(UiUtils.getLocalizedConnectionState(cloud, getResources()));
        cloudPageLoadingIndicator.setVisibility(ProgressBar.GONE);
    }

    @Subscribe(tagged = {Subscribe.Tags.Complete, Subscribe.Tags.Produced})
    @UiThread
    public void cloudSessionAvailableComplete(SessionAvailableEvent event) {
        // Complete and Produced events get the same handling as a direct call without an event.
        cloudSessionAvailable(null);
    }

    @Subscribe(tagged = Subscribe.Tags.Update)
    @UiThread
    public void cloudSessionAvailable(SessionAvailableEvent event) {
        // Only Update events carry a state. A null event from a direct call skips this branch and
        // goes straight to the online check.
        if(event != null && event.serverAvailabilityState != Server.AvailabilityState.AVAILABLE) {
            updateSignButtonState();
            cloudConnectionState.setText(UiUtils.getLocalizedConnectionState(cloud, getResources()));
            cloudPageLoadingIndicator.setVisibility(ProgressBar.GONE);
            return;
        }

        // Если облако не в сети, то ничего не обновляем.
        if (!cloud.isOnline())
            return;

        // Обновляет состояние кнопок и полей и отображает успешное подключение.
        updateSignButtonState();
        cloudConnectionState.setText(getString(R.string.connected_success));
        cloudPageLoadingIndicator.setVisibility(ProgressBar.GONE);

        // The flag is cleared before navigating, so repeated session events cannot navigate again.
        if (userStartSignin) {
            userStartSignin = false;
            // После входа, начатого пользователем, возвращаемся на корневой экран.
            getNavigation().navigateBackToRoot();
        }
    }
}
