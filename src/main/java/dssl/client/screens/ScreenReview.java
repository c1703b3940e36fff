/*
 * Shows the cameras of one saved template as a grid of video views, or one of those videos
 * expanded over the whole grid, next to a sliding panel of templates. The shown template id and
 * the expanded index live in MainActivity.screen_history: onCreateView reads them (from the bundle
 * after recreation), onViewCreated builds the grid through switchToShowTemplate and re-expands the
 * saved view, and saveState and onSaveInstanceState write them back. Lifecycle callbacks start and
 * stop playback and updates; each acts on the expanded view alone when there is one, otherwise on
 * every view in videoViews. A double tap on a cell expands it with a bounds transition, and back,
 * reassign or a finished drag-dismiss shrinks it again.
 */
package dssl.client.screens;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.common.interfaces.DragDismissDelegate;
import dssl.client.common.listeners.SimpleTransitionListener;
import dssl.client.extensions.ConfigurationUtils;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.screens.archive.ScreenArchive;
import dssl.client.util.CloudConnectionManager;
import dssl.client.video.TemplateItemsPanel;
import dssl.client.video.VideoSidebarListener;
import dssl.client.video.v2.videoview.VideoView2;
import dssl.client.video.v2.videoview.VideoViewContract;
import dssl.client.widgets.DragDismissContainer;
import dssl.client.widgets.PanelSlidingDrawer;

import io.reactivex.Observable;

import java.time.Duration;
import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function4;

import timber.log.Timber;

/**
 * Фрагмент отображает экран просмотра шаблонов или полноэкранного видео.
 */

public class ScreenReview extends Screen implements VideoSidebarListener, DragDismissDelegate {
    /**
     * Key under which switchToShowTemplate stores the local id of the shown template in default
     * shared preferences, or -1 when no template is shown.
     */
    public final static String PREFERENCE_KEY_CURRENT_TEMPLATE_ID = "preference_key_current_template_id";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView, so a recreated
     * screen returns to the same template and expanded cell.
     */
    private static final String KEY_TEMPLATE_ID = "template_id";
    private static final String KEY_FULLSCREEN_INDEX = "fullscreen_index";

    /**
     * Minimum whole seconds between onResume and onPause for the watched event;
     * Duration.getSeconds truncates, so a 2.9 s visit counts as 2 and logs nothing.
     */
    private static final int MINIMAL_SCREEN_WATCH_DURATION = 3; // секунды

    private Template currentTemplate = null;
    /**
     * View last selected by a single tap, or null; exitFullscreen selects it again when it is not
     * the view being shrunk.
     */
    private VideoView2 currentSelectedView = null;
    /**
     * Grid cell holding the expanded video; its layout params are swapped for MATCH_PARENT while
     * expanded and restored from fullscreenRestoreParams afterwards.
     */
    private LinearLayout fullscreenLayout = null;
    private ConstraintLayout.LayoutParams fullscreenRestoreParams;
    /**
     * Non-null exactly while a video is expanded; isFullscreenVideo tests this field, and most
     * playback and back-press paths branch on it.
     */
    private VideoView2 fullscreenVideoView = null;
    /**
     * View under the finger: set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL by the
     * touch listener added in getVideoView.
     */
    private VideoView2 touchView; // для double tap detector'a
    /**
     * Index of fullscreenVideoView in videoViews, or -1; saveState copies it into screen_history.
     */
    private int fullscreenIndex = -1;
    /**
     * Only cells with a channel get an entry here, so an index counts real videos and not layout
     * cells.
     */
    private ArrayList<VideoView2> videoViews = new ArrayList<>();
    /**
     * Set in onResume only when the panel has templates; onPause measures the watch time from it.
     */
    private LocalDateTime screenStartTime = null;

    private GestureDetector doubleTapDetector;

    @BindView(R.id.TemplatesPanelFrame)
    TemplateItemsPanel panel;

    @BindView(R.id.template_holder)
    FrameLayout review_layout;

    @BindView(R.id.dismiss_root)
    DragDismissContainer dismissRoot;

    /**
     * Ends a drag-dismiss: hides the HUD and animates the dragged view back to the vertical centre
     * of fullscreenLayout, e.g. layout 1000 px and view 600 px give y = 200; the Observable
     * completes at once without waiting for the animator.
     */
    private Function4<View, ViewGroup, Float, Integer, Observable<Float>> dismissalAnimation = (view, parent, progress, value) -> Observable.create(emitter -> {
        fullscreenVideoView.hideHud();
        ObjectAnimator.ofFloat(view, "y",
                (fullscreenLayout.getHeight() - view.getHeight()) / 2).start();
        emitter.onComplete();
    });

    /**
     * Cloud connection manager that populateCcm fills with the server ids of the template's
     * channels.
     */
    CloudConnectionManager ccm = dssl.client.TrassirApp.Companion.getInstance().getAppComponent().getCloudConnectionManager();

    /**
     * empty constructor
     */
    public ScreenReview() {
        // screenSection also keys the archive state looked up in onViewCreated.
        this.screenSection = 1;
        this.setSectionId(R.layout.screen_review);
    }

    private Settings settings = TrassirApp.getInstance().appComponent.getSettings();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Must run before panel, dismissRoot or review_layout is touched below.
        ButterKnife.bind(this, fragmentView);

        panel.setVideoSidebarListener(this);

        // On phones the template panel slides in from the bottom.
        if (MainActivity.isPhoneDevice())
            panel.setOrientation(PanelSlidingDrawer.BOTTOM);

        // Fed only by the extra touch listener in getVideoView, with events shifted into the
        // grid's coordinates.
        doubleTapDetector = new GestureDetector(fragmentView.getContext(), new DoubleTapListener());

        dismissRoot.setDragDismissDelegate(this);
        dismissRoot.setCompleteAnimation(dismissalAnimation);

        // The bundle overrides screen_history so the template and expanded index survive
        // recreation.
        if (savedInstanceState != null) {
            MainActivity.screen_history.reviewTemplateId = savedInstanceState.getInt(KEY_TEMPLATE_ID);
            MainActivity.screen_history.reviewFullscreenIndex = savedInstanceState.getInt(KEY_FULLSCREEN_INDEX);
        }
        // When this yields null, switchToShowTemplate shows only the panel and every
        // template-dependent path is skipped.
        currentTemplate = settings.getTemplate(MainActivity.screen_history.reviewTemplateId);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Rebuilding the grid also resets all fullscreen fields, so the saved index is read from
        // screen_history and not from the field.
        this.switchToShowTemplate();
        // the saved index may point past the views of the current template
        int fullscreenIndex = MainActivity.screen_history.reviewFullscreenIndex;
        if (fullscreenIndex >= videoViews.size())
            fullscreenIndex = -1;
        // No transition here, since the cell has only just been laid out.
        if (currentTemplate != null && fullscreenIndex >= 0)
            this.showFullscreen(videoViews.get(fullscreenIndex), false);

        // When an archive state was recorded for this section, the archive for that channel is
        // opened again on top.
        ScreenArchive.State archiveState = MainActivity.screen_history.archiveStates.get(screenSection);
        if (archiveState != null) {
            navRoot.navigateTo(new NavigationUtils.Destination.Archive(archiveState.channelId, archiveState.isHQ, archiveState.isHardware));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        panel.refreshTemplateItems();
        if (currentTemplate != null) {
            panel.setSelectedItem(currentTemplate.getLocalId());
            panel.close();

            // Button hiding follows the setting: "always" hides them at once, "never" leaves them,
            // and any other value starts the hide timer.
            if (settings.app.hide_buttons_timeout.equals("always")) {
                for (VideoView2 view : videoViews)
                    view.hideButtons(false);
            } else if (!settings.app.hide_buttons_timeout.equals("never")) {
                startHideButtonsTimer();
            }
            setKeepScreenOnIfEnabled(true);
        }

        // Runs even with no template; videoViews is then empty and nothing plays.
        startTemplate();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panel.hasTemplates()) {
            screenStartTime = LocalDateTime.now();
        }

        panel.refreshTemplateItems();
        // Paired with stopTemplateUpdates in onPause.
        startTemplateUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTemplateUpdates();
        // Logged once at most: after a long enough visit setTemplatesWatched(true) stops every
        // later check.
        if (screenStartTime != null && !settings.isTemplatesWatched()) {
            if (Duration.between(screenStartTime, LocalDateTime.now()).getSeconds() >= MINIMAL_SCREEN_WATCH_DURATION) {
                FirebaseAnalytics
                        .getInstance(requireContext())
                        .logEvent("templates_screen_watched", null);
                settings.setTemplatesWatched(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops here and onStart restarts it.
        this.stopTemplate();
    }

    @Override
    public void onDestroyView() {
        // Detaching the delegate and child leaves the container holding no reference to this
        // screen or its views once the view is gone.
        dismissRoot.setDragDismissDelegate(null);
        dismissRoot.setDragDismissChild(null);
        super.onDestroyView();
    }

    @Override
    protected boolean isRootScreen() {
        return !isFullscreenVideo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the screen_history values, which saveState fills from the fields.
        outState.putInt(KEY_TEMPLATE_ID, MainActivity.screen_history.reviewTemplateId);
        outState.putInt(KEY_FULLSCREEN_INDEX, MainActivity.screen_history.reviewFullscreenIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On phones the panel is hidden in landscape and shown in portrait; tablets always keep
        // it.
        if (!MainActivity.isTablet() && getView() != null) {
            panel.setVisibility(ConfigurationUtils.isLandscape(newConfig) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Rebuilds the grid from scratch: stops and drops the old views, resets selection and
     * fullscreen state, records the template id in preferences, then inflates the template's
     * layout and fills each cell with a video view or a blank background.
     */
    private void switchToShowTemplate() {
        Timber.d("switchToShowTemplate");
        this.setKeepScreenOnIfEnabled(currentTemplate != null);

        this.clearVideoReview();
        updateScreenTitle();

        currentSelectedView = null;
        fullscreenLayout = null;
        fullscreenVideoView = null;
        fullscreenIndex = -1;
        // Called after the fullscreen fields are cleared, because isSupportOrientationChanges
        // reads them through isSingleVideo.
        updateOrientationChangesState();
        updateFullscreenState();

        int currentTemplateId = currentTemplate != null
                ? currentTemplate.getLocalId()
                : -1;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences
                .edit()
                .putInt(PREFERENCE_KEY_CURRENT_TEMPLATE_ID, currentTemplateId)
                .apply();

        // With no template only the panel is visible and the grid holder is hidden.
        if (currentTemplate == null) {
            panel.setVisibility(View.VISIBLE);
            review_layout.setVisibility(View.INVISIBLE);
            return;
        }

        // The template pattern is a layout resource name and each channel map key an id name of a
        // LinearLayout cell in it; both are resolved by name at run time.
        String pkg = MainActivity.context.getPackageName();
        int templateLayout = MainActivity.context.getResources()
                .getIdentifier(currentTemplate.getPattern(), "layout", pkg);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ConstraintLayout constraintLayout = (ConstraintLayout) inflater.inflate(templateLayout, review_layout, false);

        review_layout.addView(constraintLayout);
        review_layout.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        panel.close();

        boolean hideButtonsOnStart = settings.app.hide_buttons_timeout.equals("always");

        Map<String, ChannelId> templateChannels = currentTemplate.getChannels();
        for (Map.Entry<String, ChannelId> entry : templateChannels.entrySet()) {
            int resID = MainActivity.context.getResources().getIdentifier(entry.getKey(), "id", pkg);
            LinearLayout layout = review_layout.findViewById(resID);
            ChannelId channel = entry.getValue();
            // A cell with no channel, or an empty channel string, gets only a background and no
            // entry in videoViews.
            if (channel == null || channel.channel.length() == 0) {
                View blankView = new View(getActivity());
                blankView.setBackgroundResource(R.drawable.video_background);
                layout.addView(blankView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                continue;
            }
            // A one-cell template makes single-video views, which in getVideoView get no tap
            // listener.
            VideoView2 videoView = this.getVideoView(channel, this.isSingleTemplate());
            if (hideButtonsOnStart) videoView.hideButtons(false);
            videoViews.add(videoView);
            layout.addView(videoView);
        }

        // populate ccm with servers
        try {
            this.populateCcm();
        } catch (Exception e) {
            // Failures while filling the connection manager are only logged, so the grid is still
            // shown.
            Timber.e(e);
        }
        // The timer starts only when buttons were not hidden at once and the setting is not
        // "never".
        if (!hideButtonsOnStart && !settings.app.hide_buttons_timeout.equals("never"))
            startHideButtonsTimer();
    }

    @Override
    public void saveState() {
        MainActivity.screen_history.reviewTemplateId = currentTemplate != null
                ? currentTemplate.getLocalId()
                : -1;
        MainActivity.screen_history.reviewFullscreenIndex = fullscreenIndex;
    }

    @Override
    protected void hideButtons() {
        super.hideButtons();

        // Skipped once the view is gone, while the superclass part still runs.
        if (getView() == null) return;

        for (VideoView2 vv : videoViews)
            vv.hideButtons();
    }

    @Override
    protected void showButtons() {
        super.showButtons();

        for (VideoView2 vv : videoViews)
            vv.showButtons();
    }

    private void clearVideoReview() {
        // Leaving with an expanded video first puts the navigation button back to Home.
        if (isFullscreenVideo())
            setNavigationButtonAsHome();

        for (VideoView2 vv : videoViews)
            vv.stop();

        // The fullscreen fields are not reset here; switchToShowTemplate does that after this
        // call.
        videoViews.clear();
        if (review_layout != null)
            review_layout.removeAllViews();
    }


    @Override
    public void reassign() {
        super.reassign();

        // Repeats backPressed on the expanded view until it returns true, then shrinks it.
        if (isFullscreenVideo()) {
            while (!fullscreenVideoView.backPressed()) ;
            this.exitFullscreen();
        }
    }

    @Override
    public boolean performInnerBackPressed() {
        if (isFullscreenVideo()) {
            // The back press is always consumed while expanded; the view shrinks only when
            // backPressed returns true.
            if (fullscreenVideoView.backPressed())
                this.exitFullscreen();
            return true;
        }

        // The result is inverted: when the single view's backPressed returns true, the press is
        // reported as not handled here.
        if (isSingleTemplate() && !videoViews.isEmpty())
            return !videoViews.get(0).backPressed();

        return super.performInnerBackPressed();
    }

    @Override
    public String getScreenTitle() {
        return currentTemplate != null
            ? currentTemplate.getName()
            : MainActivity.context.getString(R.string.title_section_review);
    }

    @Override
    public boolean isFullscreen() {
        // Fullscreen means landscape with one video, either expanded or from a one-cell template.
        return isLandscapeOrientation() && isSingleVideo();
    }

    @Override
    protected boolean isSupportOrientationChanges() {
        return this.isSingleVideo();
    }

    private boolean isFullscreenVideo() {
        return fullscreenVideoView != null;
    }

    private boolean isSingleTemplate() {
        // "template_one" is the one-cell pattern.
        return currentTemplate != null &&
                "template_one".equals(currentTemplate.getPattern());
    }

    private boolean isSingleVideo() {
        return this.isFullscreenVideo() || this.isSingleTemplate();
    }


    /**
     * Tells a single tap from a double tap; the tapped view is captured in onDown because the
     * touch listener clears touchView on ACTION_UP before a single tap is confirmed.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        private VideoView2 savedTouchView;

        @Override
        public boolean onDown(MotionEvent event) {
            savedTouchView = touchView;
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Toggles selection of the view captured at onDown.
            setSelected(savedTouchView, !savedTouchView.isSelected());
            savedTouchView = null;
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // second tap should be interpreted as a
                    // single tap on different item
                    if (savedTouchView != touchView) {
                        savedTouchView = touchView;
                        return onSingleTapConfirmed(event);
                    }
                    ScreenReview.this.showFullscreen(savedTouchView, true);
                    break;

                case MotionEvent.ACTION_UP:
                    savedTouchView = null;
                    break;
            }
            return true;
        }

    }

    /**
     * Expands a cell by bringing its LinearLayout to the front and giving it MATCH_PARENT params,
     * keeping the old params for exitFullscreen; with a transition the before and after steps run
     * at the start and end of a ChangeBounds, without one they run at once.
     */
    private void showFullscreen(VideoView2 videoView, boolean transition) {
        allowOrientationChanges();

        fullscreenLayout = ((LinearLayout) videoView.getParent());
        fullscreenRestoreParams = (ConstraintLayout.LayoutParams) fullscreenLayout.getLayoutParams();

        fullscreenLayout.bringToFront();
        setNavigationButtonAsUp();

        if (transition) {
            Transition transitionBounds = new ChangeBounds();
            transitionBounds.addListener(new ShowFullscreenTransitionListener(videoView));
            TransitionManager.beginDelayedTransition((ViewGroup) fullscreenLayout.getParent(), transitionBounds);
        } else {
            beforeShowFullscreen(videoView);
            afterShowFullscreen(videoView);
        }

        // Set after beginDelayedTransition so the ChangeBounds animates this change.
        fullscreenLayout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));
        fullscreenVideoView = videoView;
        // Stays -1 if the view is not in videoViews.
        fullscreenIndex = videoViews.indexOf(videoView);
    }

    private void exitFullscreen() {
        final VideoView2 videoView = fullscreenVideoView;
        // No animation when shrinking while fullscreen, i.e. landscape with a single video.
        boolean transition = !isFullscreen();

        forbidLandscapeOrientation();
        setNavigationButtonAsHome();

        if (transition) {
            Transition transitionBounds = new ChangeBounds();
            transitionBounds.addListener(new ExitFullscreenTransitionListener(videoView));
            TransitionManager.beginDelayedTransition(
                    (ViewGroup) fullscreenLayout.getParent(), transitionBounds);
        } else {
            beforeExitFullscreen(videoView);
            afterExitFullscreen(videoView);
        }

        // Params must be restored before fullscreenLayout is nulled on the next line.
        fullscreenLayout.setLayoutParams(fullscreenRestoreParams);
        fullscreenLayout = null;
        fullscreenVideoView = null;
        fullscreenIndex = -1;
    }

    /**
     * While one video is expanded every other view is stopped and its HUD hidden;
     * afterExitFullscreen undoes both.
     */
    private void beforeShowFullscreen(VideoView2 videoView) {
        for (VideoView2 otherView : videoViews)
            if (otherView != videoView) {
                otherView.stop();
                otherView.hideHud();
            }
    }

    private void afterShowFullscreen(VideoView2 videoView) {
        dismissRoot.setDragDismissChild(videoView);
        videoView.setSingleVideoMode(true);
    }

    private void beforeExitFullscreen(VideoView2 videoView) {
        videoView.setSingleVideoMode(false);
        dismissRoot.setDragDismissChild(null);
    }

    private void afterExitFullscreen(VideoView2 videoView) {
        for (VideoView2 otherView : videoViews)
            if (otherView != videoView) {
                otherView.play();
                otherView.showHud();
            }

        List<View> grid = videoView.getStaticViewGroup();
        // The HUD is shown again only when the first static view is not fully opaque; the list
        // must not be empty.
        boolean showHud = grid.get(0).getAlpha() != 1.f;

        // A selection on a different view is applied again after the grid returns.
        if (currentSelectedView != null && videoView != currentSelectedView)
            currentSelectedView.setSelected(true);

        if (showHud) videoView.showHud();
    }

    /**
     * Runs beforeShowFullscreen when the bounds transition starts and afterShowFullscreen when it
     * ends.
     */
    private class ShowFullscreenTransitionListener extends SimpleTransitionListener {
        private VideoView2 videoView;

        ShowFullscreenTransitionListener(VideoView2 videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            beforeShowFullscreen(videoView);
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            afterShowFullscreen(videoView);
        }
    }

    /**
     * Runs beforeExitFullscreen when the bounds transition starts and afterExitFullscreen when it
     * ends.
     */
    private class ExitFullscreenTransitionListener extends SimpleTransitionListener {
        private VideoView2 videoView;

        ExitFullscreenTransitionListener(VideoView2 videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            beforeExitFullscreen(videoView);
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            afterExitFullscreen(videoView);
        }
    }

    @Override
    public void onTemplateSelected(Template template) {
        currentTemplate = template;
        switchToShowTemplate();
        startTemplate();
        startTemplateUpdates();
    }

    @Override
    public void onTemplateEditing(int pointed_template_id) {
        // do nothing
    }

    @Override
    public void onTemplateRemoved(int template_id) {
        // The template is always removed from settings, even when another one is shown.
        settings.removeTemplate(template_id);
        // Only when the shown template is removed does the screen fall back to the panel.
        if (currentTemplate != null && currentTemplate.getLocalId() == template_id) {
            currentTemplate = null;
            switchToShowTemplate();
        }
    }

    /**
     * This and the three helpers below share one rule: the expanded view alone when present,
     * otherwise every grid view.
     */
    private void startTemplate() {
        if (isFullscreenVideo())
            fullscreenVideoView.play();
        else
            for (VideoView2 vv : videoViews)
                vv.play();
    }

    private void startTemplateUpdates() {
        if (isFullscreenVideo())
            fullscreenVideoView.startUpdates();
        else
            for (VideoView2 vv : videoViews)
                vv.startUpdates();
    }

    private void stopTemplateUpdates() {
        if (isFullscreenVideo())
            fullscreenVideoView.stopUpdates();
        else
            for (VideoView2 vv : videoViews)
                vv.stopUpdates();
    }

    private void stopTemplate() {
        if (isFullscreenVideo())
            fullscreenVideoView.stop();
        else
            for (VideoView2 vv : videoViews)
                vv.stop();
    }

    @SuppressLint("ClickableViewAccessibility")
    private VideoView2 getVideoView(ChannelId channel, boolean isSingleVideoMode) {
        VideoView2 videoView = new VideoView2(getContext(), null);
        videoView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));

        videoView.setSingleVideoMode(isSingleVideoMode);

        if (!isSingleVideoMode) {
            videoView.hideButtons(false);

            videoView.setExtraTouchListener((view, event) -> {
                // While a video is expanded, a touch with no recorded touchView is passed on and
                // not fed to the detector.
                if (isFullscreenVideo() && touchView == null)
                    return false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchView = (VideoView2) view;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchView = null;
                        break;
                }

                // Shifts the event by the cell's offset in the grid so the detector sees one
                // coordinate space for all cells; e.g. a cell at left 300, top 200 turns a touch
                // at (10, 10) into (310, 210).
                Rect touchRect = new Rect();
                View touchParent = (View) view.getParent();
                touchParent.getDrawingRect(touchRect);
                ((ViewGroup) touchParent.getParent()).offsetDescendantRectToMyCoords(
                        touchParent, touchRect);

                MotionEvent offsetEvent = MotionEvent.obtain(event);
                offsetEvent.offsetLocation(touchRect.left, touchRect.top);
                boolean mustStop = doubleTapDetector.onTouchEvent(offsetEvent);
                // When the detector does not claim the down, touchView is cleared again.
                if (!mustStop && event.getAction() == MotionEvent.ACTION_DOWN)
                    touchView = null;

                return mustStop;
            });
        }

        videoView.setChannel(channel);
        // The fragment's root view is the container given to every video view.
        videoView.setContainer((ViewGroup) getView());
        videoView.setOnChangeTariffClickListener(() -> navRoot.navigateTo(new NavigationUtils.Destination.ChannelTariffChange(channel)));
        return videoView;
    }

    private void setSelected(VideoView2 videoView, boolean selected) {
        // At most one view is selected: the previous one is cleared, and deselecting leaves no
        // selected view.
        if (currentSelectedView != null && currentSelectedView != videoView)
            currentSelectedView.setSelected(false);

        videoView.setSelected(selected);
        currentSelectedView = !selected ? null : videoView;
    }

    /**
     * Collects the server ids of valid channels that are not cloud cameras; the set drops
     * duplicates when several channels share a server.
     */
    private void populateCcm() {
        Set<String> guids = new HashSet<>();
        for (Map.Entry<String, ChannelId> entry : currentTemplate.getChannels().entrySet()) {
            ChannelId channelId = entry.getValue();
            if (channelId != null && channelId.isValid() && !channelId.fromCloudCamera) {
                guids.add(channelId.server);
            }
        }
        ccm.forcePutByGuids(guids);
    }

    @Override
    public boolean shouldStartDismiss() {
        // A drag-dismiss may start only on an expanded video that is zoomed out and in live mode.
        return isFullscreenVideo() && fullscreenVideoView.isZoomedOut()
                && fullscreenVideoView.getUiMode() == VideoViewContract.VideoMode.LIVE;
    }

    @Override
    public void onDismissStarted() {/* no op */}

    @Override
    public void onDismissProgress(float progress) {
        // Drag progress drives the navigation button; a cancel sets it back to Up and a finished
        // drag shrinks the video.
        setNavigationProgress(progress);
    }

    @Override
    public void onDismissFinished() {
        exitFullscreen();
    }

    @Override
    public void onDismissCancelled() {
        setNavigationButtonAsUp();
    }
}
