/*
 * Lets the user edit a layout template, which is a grid pattern of numbered cells, each holding a
 * ChannelId, by filling the cells from a list of cameras grouped by server. On start and on
 * configuration change the fragment inflates the landscape or portrait layout if the orientation
 * changed. It then mounts a preferences fragment whose listener edits the template's name and
 * pattern, resizes the template's cell map to fit the pattern, and builds TemplatePatternPanel
 * (the cell grid) and ServerChannelsList (the camera list). Both panels mutate the shared
 * current_template and share one drag-and-drop manager. Each acts as the other's drop target: a
 * dragged cell can land on camera previews, and a long-pressed camera can land on cells. Saving
 * rejects an empty name or a name held by another template before writing to settings and the
 * repository.
 */
package dssl.client.screens.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.data.ServerRepository;
import dssl.client.data.TemplateRepository;
import dssl.client.extensions.ConfigurationUtils;
import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.request.Request;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.LostChannel;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.screens.BasePreferenceScreen;
import dssl.client.screens.Screen;
import dssl.client.ui.ThumbnailView2;
import dssl.client.util.StringUtils;
import dssl.client.widgets.DownscaleLayout;
import dssl.client.widgets.DragDropManager;
import dssl.client.widgets.PatternView;
import dssl.client.widgets.preference.TabsPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * The panels and the preferences fragment are held in fields that onUpdateConfiguration replaces
 * whenever it rebuilds them, and the inner classes reach the current instances through these
 * fields.
 */
public class ScreenTemplateEditor extends Screen {
    /**
     * Bundle key for the template's local id. onSaveInstanceState writes it and onCreateView reads
     * it back, treating -1 as a new template.
     */
    private static final String TEMPLATE_ID = "template_id";

    /**
     * Non-null only between onResume and onPause; the touch and long-click handlers start drags
     * through it.
     */
    private DragDropManager drag_and_drop = null;
    /**
     * Template under edit, set by newInstance or rebuilt in onCreateView. Both panels and the
     * preference listener change it in place, and saveTemplateAndBack copies it into settings.
     */
    private Template current_template = null;
    /**
     * Root of the editor layout. Every findViewById for the grid, the camera list and the blackout
     * overlays goes through it, so it is reassigned each time the layout is re-inflated.
     */
    private View template_layout = null;
    /**
     * Replaced together with server_channels_list and template_preferences in
     * onUpdateConfiguration; camera previews call into it to mirror their cell in the grid.
     */
    private TemplatePatternPanel patterns_panel = null;
    private ServerChannelsList server_channels_list = null;
    /**
     * Returned by getScreenTitle; after state restoration it is rebuilt from the saved id.
     */
    private String mTitle = null;
    /**
     * Stays null until the first full onUpdateConfiguration; once set, later calls keep the
     * current panels unless the layout was swapped.
     */
    private TemplatePreferences template_preferences = null;

    private Settings settings = TrassirApp.getInstance().getAppComponent().getSettings();
    private TemplateRepository templateRepository;
    private ServerRepository serverRepository;

    /**
     * The initial section layout follows the current orientation, so onUpdateConfiguration, which
     * compares the orientation against dsslSectionId, re-inflates only after an actual rotation.
     */
    public ScreenTemplateEditor() {
        templateRepository = TrassirApp.getInstance().getAppComponent().getTemplateRepository();
        serverRepository = TrassirApp.getInstance().getAppComponent().getServerRepository();

        setSectionId(ConfigurationUtils.isLandscape(MainActivity.context.getResources().getConfiguration()) ?
                R.layout.templates_fill : R.layout.templates_fill_portrait);
    }

    // Simply a factory method.
    public static ScreenTemplateEditor newInstance(Template template, String title) {
        // Besides building the fragment, this records the template's local id in the shared screen
        // history. Title and template go into plain fields, not an arguments bundle, so after
        // recreation onCreateView restores them from the saved TEMPLATE_ID instead.
        ScreenTemplateEditor fragment = createInstance();
        MainActivity.screen_history.reviewTemplateId = template.getLocalId();
        fragment.mTitle = title;
        fragment.current_template = template;
        return fragment;
    }

    public static ScreenTemplateEditor createInstance() {
        return new ScreenTemplateEditor();
    }

    /**
     * Detaches the preferences change listener and removes every view from the screen layout;
     * template_preferences itself stays set.
     */
    public void resetState() {
        if (template_preferences != null) {
            template_preferences.setOnChangeListener(null);
        }

        dsslScreenLayout.removeAllViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Takes the editor root from the view built by the base class; onUpdateConfiguration swaps
        // it when it inflates a different layout.
        template_layout = view.findViewById(R.id.TemplatesFill);

        Timber.d(getClass().getSimpleName(), "onViewCreated");
    }

    /**
     * Restores the template only when the saved bundle carries TEMPLATE_ID. The id -1 yields a
     * fresh empty Template titled as new, and any other id is looked up in settings and titled as
     * an edit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TEMPLATE_ID)) {
                int templateId = savedInstanceState.getInt(TEMPLATE_ID);
                current_template = templateId == -1 ? new Template() : settings.getTemplate(templateId);
                mTitle = MainActivity.context
                        .getString(templateId == -1 ? R.string.new_template : R.string.edit_template);
            }
        }

        return result;
    }

    /**
     * Each start runs onUpdateConfiguration with the current configuration. On a later start with
     * the same orientation that call returns early, because the panels already exist.
     */
    public void onStart() {

        super.onStart();

        Timber.d(getClass().getSimpleName(), "onStart");

        setHasOptionsMenu(true);

        /** Создадим разметку для текущей конфигурации */
        onUpdateConfiguration(getResources().getConfiguration());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the local id is saved; onCreateView rebuilds current_template from it through
        // settings.
        outState.putInt(TEMPLATE_ID, current_template.getLocalId());
    }

    /**
     * Re-inflates the section when the orientation and dsslSectionId disagree, then recreates the
     * preferences fragment and both panels if the layout changed or no fragment exists yet.
     * Example: on rotation to landscape with dsslSectionId still templates_fill_portrait,
     * templates_fill is inflated, need_create_fragments becomes true and everything is rebuilt. A
     * second call with the same landscape configuration matches neither branch and returns at the
     * template_preferences check.
     */
    public void onUpdateConfiguration(Configuration new_config) {

        // Without a view there is no screen layout to inflate into or to search for panels.
        if (getView() == null) return;

        /** Нужно ли заново создать фрагменты после смены разметки */
        boolean need_create_fragments = false;

        /** Если ландшафт, то */
        if (ConfigurationUtils.isLandscape(new_config) && dsslSectionId != R.layout.templates_fill) {

            Timber.d(getClass().getSimpleName(), "onUpdateConfiguration landscape");

            // Updated before inflating, so a repeated call in the same orientation falls through
            // both branches.
            dsslSectionId = R.layout.templates_fill;

            // Удаляем текущую разметку
            dsslScreenLayout.removeAllViews();

            // Inflating with attachToRoot true returns the container itself, so the findViewById
            // that follows searches the whole freshly attached layout.
            View result = dsslInflater.inflate(dsslSectionId, dsslScreenLayout, true);

            // Reassigned before the panels are rebuilt below, because the panels look up their
            // views through template_layout.
            template_layout = result.findViewById(R.id.TemplatesFill);

            dsslScreenContentView = result;

            need_create_fragments = true;
        }
        /** Если портрет, то */
        else if (!ConfigurationUtils.isLandscape(new_config) && dsslSectionId != R.layout.templates_fill_portrait) {

            Timber.d(getClass().getSimpleName(), "onUpdateConfiguration portrait");

            dsslSectionId = R.layout.templates_fill_portrait;

            // Удаляем текущую разметку
            dsslScreenLayout.removeAllViews();

            View result = dsslInflater.inflate(dsslSectionId, dsslScreenLayout, true);

            template_layout = result.findViewById(R.id.TemplatesFill);

            dsslScreenContentView = result;

            need_create_fragments = true;
        }

        // The first call always continues because template_preferences is still null; after that,
        // only a layout swap leads to a rebuild.
        if (template_preferences != null && !need_create_fragments) {
            return;
        }

        // Добавляем фрагмент с настройками текущей раскладки
        template_preferences = new TemplatePreferences();

        // Привязываем обработчики изменений параметров
        template_preferences.changeListener = new TemplateChangeListener();

        // Подключаем настройки текущей раскладки к компоновке экрана
        FragmentManager fragment_manager = getActivity().getSupportFragmentManager();
        // Replacing the fragment in the same container drops the previous preferences fragment
        // along with its listener.
        FragmentTransaction fragment_transaction = fragment_manager.beginTransaction();
        fragment_transaction
                .replace(R.id.template_preferences_fragment, template_preferences);

        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, and accepts that it may not be restored.
        fragment_transaction.commitAllowingStateLoss();

        // The cell map is normalised first, because selectEmptyCellInPattern and the grid both
        // iterate its keys.
        ensureChannelsMatchesToPattern();

        // Выбираем пустую клетку и создаем панель с квадратиками
        String selected_pattern_id = selectEmptyCellInPattern();
        // The grid only posts its inflation to template_layout, so the cells appear after this
        // method returns.
        patterns_panel = new TemplatePatternPanel(selected_pattern_id);
        // The camera list fills itself asynchronously through a background request, and null means
        // no server to scroll to.
        server_channels_list = new ServerChannelsList(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the editor's own items in the menu.
        menu.clear();
        inflater.inflate(R.menu.template_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_item_clear_template_pattern:
                clearTemplatePattern();
                return true;
            case R.id.action_item_remove_template:

                /** Показываем диалог подтверждения удаления шаблона раскладки */
                final AlertDialog.Builder confirm_template_delete =
                        new AlertDialog.Builder(getContext(), R.style.ThemeOverlay_Trassir_Dialog_Alert_DangerousAction)
                                .setMessage(R.string.dialog_message_delete_template);

                // On confirmation the template is removed from the repository, local servers the
                // repository finds unused are removed, the template is dropped from settings by
                // local id, and the screen closes.
                confirm_template_delete.setPositiveButton(getResources().getString(R.string.delete),
                        (dialog, which) -> {
                            // Удаляем шаблон раскладки из базы данных и приложения
                            templateRepository.removeTemplate(current_template);
                            // Удаляем неиспользуемые локальные серверы
                            serverRepository.removeUnusedLocalServers();
                            settings.removeTemplate(current_template.getLocalId());
                            ScreenTemplateEditor.this.onBackPressed();
                        });
                confirm_template_delete.setNegativeButton(getResources().getString(R.string.cancel), null);
                confirm_template_delete.show();
                return true;
            // Saving runs its checks in this order: an empty name shows an error and keeps
            // editing; a name held by a template with another local id shows an error and
            // reattaches a new change listener; otherwise saveTemplateAndBack stores the template
            // and leaves. The listener is detached before the lookup, so only the duplicate-name
            // path needs to restore it.
            case R.id.action_item_save_template:
                // Если не назначено имя шаблона раскладки
                if (current_template.getName().length() == 0) {
                    // Показываем диалоговое окно
                    final AlertDialog.Builder empty_name_warning = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.error)
                            .setMessage(R.string.hint_template_editor);

                    empty_name_warning.setPositiveButton(getResources().getString(R.string.ok), null);
                    empty_name_warning.show();
                    // И прекращаем запись шаблона раскладки
                    return true;
                }

                // Отключаем обработчик изменений параметров
                template_preferences.setOnChangeListener(null);

                // Проверяем, есть ли шаблон раскладки с таким же именем
                Template template_with_the_same_name =
                        settings.getTemplateByName(current_template.getName());

                // Finding the template itself by name passes, because equal local ids mean it is
                // being re-saved under its own name.
                if (template_with_the_same_name != null &&
                        current_template.getLocalId() != template_with_the_same_name.getLocalId()) {
                    final AlertDialog.Builder template_exists =
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.hint_template_already_exists);

                    template_exists.setPositiveButton(getResources().getString(R.string.ok), null);
                    template_exists.show();
                    template_preferences.setOnChangeListener(new TemplateChangeListener());
                } else {
                    // Сохраняем шаблон раскладки в базу данных и возвращаемся в окно шаблонов
                    saveTemplateAndBack(null);
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With a null argument the stored copy is fetched by local id. If there is no stored copy,
     * current_template is added as new. Otherwise its values are copied into the stored object
     * through copyTo, which is then updated under the same id. The shared screen history is
     * pointed at this template, the repository saves current_template, and the editor goes back.
     */
    private void saveTemplateAndBack(Template template) {
        if (template == null) {
            template = settings.getTemplate(current_template.getLocalId());
        }

        // Если текущий шаблон раскладки новый
        if (template == null) {
            // Добавляем его в список шаблонов раскладок
            settings.addTemplate(current_template);
        } else {
            // Иначе, копируем текущие настройки раскладки
            current_template.copyTo(template);
            // в сохраненный шаблон раскладки
            settings.updateTemplate(template.getLocalId(), template);
        }

        // Устанавливаем идентификатор текущей раскладки
        MainActivity.screen_history.reviewTemplateId = current_template.getLocalId();
        // Reset together with reviewTemplateId whenever a template is saved from here.
        MainActivity.screen_history.reviewFullscreenIndex = -1;

        // Заносим шаблон раскладки в базу данных
        templateRepository.saveTemplate(current_template);

        // Возвращаемся в список шаблонов раскладок
        ScreenTemplateEditor.this.onBackPressed();
    }

    /**
     * Returns the key of the first cell, in the map's iteration order, whose ChannelId is present
     * but fails isValid; null entries are passed over. If no such cell exists, the key of cell 1
     * is built from the pattern name, so a pattern named grid yields grid_1.
     */
    private String selectEmptyCellInPattern() {
        // Ищем первую пустую клетку раскладки
        for (Map.Entry<String, ChannelId> position_data :
                current_template.getChannels().entrySet()) {
            if (position_data.getValue() != null && !position_data.getValue().isValid()) {
                return position_data.getKey();
            }
        }
        return current_template.getPattern() + "_1";
    }

    /**
     * Resizes the cell map to the pattern's cell count, which is read from an integer resource
     * named after the pattern plus _max_channels. Without that resource the map stays as it is.
     * Otherwise the non-null ids are collected in iteration order, the template is cleared, and
     * keys pattern_1 to pattern_N are recreated: the first ones get the collected ids and the rest
     * get empty ChannelIds. Example: going from four cells to nine refills cells 1 to 4 and makes
     * 5 to 9 empty; going back to four keeps only the first four ids.
     */
    private void ensureChannelsMatchesToPattern() {
        // Если нет текущего шаблона раскладки или контекста, то прекращаем очистку панели
        if (current_template == null || MainActivity.context == null) {
            return;
        }

        // Определим максимальное количество каналов заданной раскладки.
        int resource_id = MainActivity.context.getResources().getIdentifier(
                current_template.getPattern() + "_max_channels",
                "integer",
                MainActivity.context.getPackageName());
        // getIdentifier returns 0 when no resource with that name and type exists.
        if (resource_id <= 0) {
            return;
        }

        int max_channels = MainActivity.context.getResources().getInteger(resource_id);

        // The map is left alone when the count already matches and the keys are the pattern's,
        // so re-entering the editor keeps the template's own position keys and order.
        if (max_channels == current_template.getChannels().size()
                && current_template.getChannels().containsKey(current_template.getPattern() + "_1")) {
            return;
        }

        // Создадим список всех непустых каналов
        ArrayList<ChannelId> valid_channels = new ArrayList<>();
        for (Map.Entry<String, ChannelId> position_data :
                current_template.getChannels().entrySet()) {
            // Only null entries are skipped; empty ChannelIds are not null, so they are carried
            // over like filled ones and keep their relative places.
            if (position_data.getValue() == null) {
                continue;
            }

            valid_channels.add(position_data.getValue());
        }

        // Очищаем текущий шаблон раскладки
        current_template.clear();

        // Перенесем каналы в только что созданные места
        for (int i = 0; i != max_channels; ++i) {
            ChannelId channel;
            if (i < valid_channels.size()) {
                channel = valid_channels.get(i);
            } else {
                channel = null;
            }

            String position_id = current_template.getPattern() + "_" + (i + 1);

            // Cells past the collected ids get a fresh empty ChannelId rather than null, so every
            // later scan finds a value in each cell.
            current_template.addChannelToPosition(position_id,
                    channel != null ? channel : new ChannelId());
        }
    }

    /**
     * Empties every cell. Camera previews lose their cell marker, grid cells lose their marks, and
     * the grid chooses a current cell through selectEmptyCellInPattern, which still sees the old
     * values because the template is emptied last. The keys stay, so the map keeps its size.
     */
    private void clearTemplatePattern() {
        Timber.i("ScreenReview.clear_template");

        server_channels_list.unselectAllPatterns();
        patterns_panel.freeAllPatterns();

        // Each existing key is overwritten with a fresh empty ChannelId; no key is added or
        // removed.
        for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {
            current_template.addChannelToPosition(channel.getKey(), new ChannelId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static context is cast to MainActivity, so it has to be the activity instance, not
        // the application context.
        drag_and_drop = new DragDropManager((MainActivity) MainActivity.context);
    }

    @Override
    public void onPause() {
        super.onPause();
        drag_and_drop = null;
    }

    @Override
    public String getScreenTitle() {
        return mTitle;
    }

    /**
     * Cell grid of the pattern. It puts a PatternView into each cell container, tracks the current
     * (preselected) cell that a tapped camera fills, and serves as the listener while a cell is
     * dragged onto camera previews. Touching and moving a cell starts that drag; a plain tap makes
     * the cell current.
     */
    class TemplatePatternPanel implements View.OnTouchListener, DragDropManager.DropZoneListener, View.OnClickListener {
        /**
         * Key of the current cell; the pattern preference handler also writes it directly, just
         * before reloading the grid.
         */
        private String select_pattern_id;
        private LinearLayout blackout_panel = null;
        /**
         * One PatternView per cell key, filled by LoadingPatternsPanel; lookups for keys with no
         * view return null and are skipped by every caller here.
         */
        private Map<String, PatternView> patterns = new HashMap<String, PatternView>();

        public TemplatePatternPanel(String select_pattern_id) {
            this.select_pattern_id = select_pattern_id;

            // Поместим новую раскладку подходящую под шаблон
            loadPattern();

            // loadPattern only queues work, so the blackout overlay is found right away while the
            // cells appear later.
            blackout_panel = template_layout.findViewById(R.id.PatternsPanelBlackout);
        }

        public void loadPattern() {
            // Posting to the view's queue runs the inflation on the UI thread after the current
            // work; each call queues another complete rebuild of the grid.
            template_layout.post(new LoadingPatternsPanel());
        }

        /**
         * Inflates the layout resource named after the pattern. For each cell key it then finds
         * the container whose id has the same name, inserts a PatternView that fills it, tags the
         * container with the key and routes its touches and clicks to the panel. Cells holding a
         * non-empty channel string are shown selected, and the cell equal to select_pattern_id is
         * preselected. Finally the new grid replaces whatever the PatternField held.
         */
        private class LoadingPatternsPanel implements Runnable {
            @Override
            public void run() {
                int pattern_id = MainActivity.context.getResources().getIdentifier(
                        current_template.getPattern(), "layout", MainActivity.context.getPackageName());

                ConstraintLayout pattern_view = inflateConstraintLayout(pattern_id);

                for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {
                    PatternView pattern =
                            new PatternView(MainActivity.context, current_template.getPattern(), channel.getKey());

                    // The view is registered before the container lookup, so a key with no
                    // container in this layout still has a PatternView in the map.
                    patterns.put(channel.getKey(), pattern);

                    int layout_id = MainActivity.context.getResources().getIdentifier(
                            channel.getKey(),
                            "id",
                            MainActivity.context.getPackageName());

                    LinearLayout layout = pattern_view.findViewById(layout_id);
                    if (layout == null) {
                        continue;
                    }

                    layout.addView(pattern, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    // The tag carries the cell key; touch, click, drag and drop handlers read the
                    // key back from the view.
                    layout.setTag(channel.getKey());

                    if (channel.getKey().equals(select_pattern_id)) {
                        pattern.setPreselected(true);
                    }

                    ChannelId channel_id = current_template.getChannels().get(channel.getKey());
                    if (channel_id != null) {
                        // Selection reflects whether the cell's channel string is set, so an empty
                        // ChannelId leaves the cell unselected.
                        pattern.setSelected(channel_id.channel.length() != 0);
                    }

                    layout.setOnTouchListener(TemplatePatternPanel.this);
                    layout.setOnClickListener(TemplatePatternPanel.this);
                }

                // The grid is shown only if the layout has a PatternField; removeAllViews drops
                // the previous grid when the pattern is reloaded.
                DownscaleLayout downscale_layout = template_layout.findViewById(R.id.PatternField);
                if (downscale_layout != null) {
                    downscale_layout.removeAllViews();
                    downscale_layout.addView(pattern_view);
                    downscale_layout.requestLayout();
                }

                template_layout.invalidate();
            }
        }

        /**
         * Registers each visible cell container as a drop zone for a camera dragged from the list.
         * Containers are found by the id named after their key, so keys without a view, or with a
         * hidden view, are skipped.
         */
        public void addDropZones() {
            // Перебирает все ячейки и ищет выбранные ячейки видимые на экране
            for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {

                int layout_id = MainActivity.context.getResources().getIdentifier(
                        channel.getKey(),
                        "id",
                        MainActivity.context.getPackageName());

                LinearLayout layout = template_layout.findViewById(layout_id);
                if (layout == null || layout.getVisibility() != View.VISIBLE) {
                    continue;
                }

                drag_and_drop.addDropZone(layout);
            }
        }

        public String getCurrentPatternId() {
            return select_pattern_id;
        }

        public void setHighlightPattern(String pattern_id, boolean highlighted) {
            PatternView pattern = patterns.get(pattern_id);
            if (pattern != null) {
                pattern.setHighlight(highlighted);
            }
        }

        /**
         * Marks the cell as holding a channel and removes its preselection; select_pattern_id is
         * left unchanged.
         */
        public void selectPattern(String pattern_id) {
            PatternView pattern = patterns.get(pattern_id);
            if (pattern != null) {
                pattern.setSelected(true);
                pattern.setPreselected(false);
            }
        }

        /**
         * Unmarks every cell that has a view, then makes current whatever selectEmptyCellInPattern
         * returns for the template's values at that moment.
         */
        public void freeAllPatterns() {
            for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {
                PatternView pattern = patterns.get(channel.getKey());

                if (pattern != null) {
                    // Обновляем статус
                    pattern.setSelected(false);
                    pattern.setPreselected(false);
                }
            }

            setCurrentPattern(selectEmptyCellInPattern());
        }

        /**
         * Unmarks one cell. When isFill reports no empty cell, takeNextPattern runs, finds no
         * candidate and re-marks the current cell as preselected.
         */
        public void freePattern(String pattern_id) {
            PatternView pattern = patterns.get(pattern_id);

            if (pattern != null) {
                // Обновляем статус
                pattern.setSelected(false);
                pattern.setPreselected(false);
            }

            if (isFill()) {
                takeNextPattern();
            }
        }

        /**
         * Preselects the cell whose key equals pattern_id and clears preselection on every other
         * cell that has a view; pattern_id must not be null, since equals is called on it.
         */
        public void setCurrentPattern(String pattern_id) {
            select_pattern_id = pattern_id;

            for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {
                PatternView pattern = patterns.get(channel.getKey());

                if (pattern == null) {
                    continue;
                }

                pattern.setPreselected(select_pattern_id.equals(channel.getKey()));
            }
        }

        /**
         * A cell counts as empty only when its ChannelId and channel string both exist and the
         * string is empty. Null entries and null strings count as filled, and an empty map reports
         * true.
         */
        public boolean isFill() {
            for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {
                ChannelId channel_id = channel.getValue();
                if (channel_id != null &&
                        channel_id.channel != null &&
                        channel_id.channel.length() == 0) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Picks the next empty cell by number, using the digits of each key, so grid_3 gives 3.
         * The first empty cell met in iteration order with a higher number than the current one
         * wins; failing that, the first empty cell other than the current one is used, so the
         * choice wraps around. Example: current cell 4 of four with only cell 2 empty: no higher
         * cell is empty, so cell 2 becomes current.
         */
        public void takeNextPattern() {
            // Если нет текущей ячейки, то переходить не от чего
            if (select_pattern_id.length() == 0) {
                return;
            }

            int current_pattern_number = Integer.parseInt(
                    select_pattern_id.replaceAll("[^0-9]", ""));

            String empty_pattern = null;
            String first_empty_pattern = null;

            for (Map.Entry<String, ChannelId> channel : current_template.getChannels().entrySet()) {

                ChannelId channel_id = channel.getValue();

                // Only the first candidate is kept, and the current cell is excluded, so this
                // holds the wrap-around fallback.
                if (first_empty_pattern == null
                        && !channel.getKey().equals(select_pattern_id)
                        && channel_id != null
                        && channel_id.channel != null
                        && channel.getValue().channel.length() == 0) {
                    first_empty_pattern = channel.getKey();
                }

                int pattern_number =
                        Integer.parseInt(channel.getKey().replaceAll("[^0-9]", ""));

                if (pattern_number > current_pattern_number &&
                        channel_id != null &&
                        channel_id.channel != null &&
                        channel_id.channel.length() == 0) {
                    empty_pattern = channel.getKey();

                    break;
                }
            }

            // With no other empty cell the current cell stays current; it is re-marked as
            // preselected because selectPattern clears that mark.
            if (empty_pattern == null && first_empty_pattern == null) {
                PatternView pattern_view = patterns.get(select_pattern_id);
                if (pattern_view != null) {
                    pattern_view.setPreselected(true);
                }
                return;
            }

            setCurrentPattern(empty_pattern != null ? empty_pattern : first_empty_pattern);
        }

        public void showBlackout() {
            blackout_panel.setVisibility(View.VISIBLE);
        }

        public void hideBlackout() {
            blackout_panel.setVisibility(View.INVISIBLE);
        }

        /**
         * The first ACTION_MOVE while no drag is running starts dragging this cell: the cell is
         * marked selected, the overlay is shown, and the camera list's visible previews become the
         * drop zones, with this panel as listener. ACTION_UP turns into a click, which makes the
         * cell current. Returning true consumes every event on the cell.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_MOVE && !drag_and_drop.isDragging()) {

                // Размер перетаскиваемого изображения - доля от меньшей стороны экрана
                float max_size_fraction = 0.2f;
                float max_thumbnail_size = max_size_fraction * Math.min(getView().getHeight(), getView().getWidth());

                selectPattern((String) v.getTag());

                // The last argument is a scale factor. Example: with a 600-pixel shorter side the
                // thumbnail limit is 120 pixels, so a cell 150 pixels high is drawn at 0.8.
                drag_and_drop.startDragging(v, v, patterns_panel, max_thumbnail_size / v.getHeight());
                showBlackout();
                drag_and_drop.clearZones();
                server_channels_list.addDropZones();

            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                // The click goes through onClick, which makes the tapped cell current.
                v.performClick();
            }

            return true;
        }

        @Override
        public void onClick(View v) {
            Timber.i("ScreenReview.PatternPanel.click");
            setCurrentPattern((String) v.getTag());
        }

        /**
         * The drop zone here is a camera preview view, so its ChannelPreview is taken from the
         * list's view map; setHighlighted changes only previews that hold no cell.
         */
        @Override
        public void onDragZoneEntered(View drop_zone, Object item) {
            Timber.i("ScreenReview.PatternPanel.dragZoneEntered");
            ServerChannelsList.ChannelPreview channel_list_item = server_channels_list.getChannelByView(drop_zone);
            if (channel_list_item != null) {
                channel_list_item.setHighlighted(true);
            }
        }

        @Override
        public void onDragZoneLeft(View drop_zone, Object item) {
            Timber.i("ScreenReview.PatternPanel.dragZoneLeft");
            ServerChannelsList.ChannelPreview channel_list_item = server_channels_list.getChannelByView(drop_zone);
            if (channel_list_item != null) {
                channel_list_item.setHighlighted(false);
            }
        }

        /**
         * Dropping a cell on a camera gives that camera the dragged cell: draggedTo frees the cell
         * in other previews, and the preview's selectPattern writes the template entry. If the
         * dragged cell was the current one, selection moves on. A drop outside any registered
         * preview only hides the overlay.
         */
        @Override
        public void onDropped(View drop_zone, Object item) {
            Timber.i("ScreenReview.PatternPanel.dragZoneDropped");
            ServerChannelsList.ChannelPreview channel_list_item = server_channels_list.getChannelByView(drop_zone);
            if (channel_list_item != null) {
                // The drag payload is the cell container itself, so its tag is the cell key.
                String pattern_id = (String) ((View) item).getTag();

                channel_list_item.draggedTo(pattern_id);

                selectPattern(pattern_id);

                // Если перетащили в ту ячейку, которая уже имеет фокус ввода, то
                // нужно перейти на следующую клетку
                if (select_pattern_id.equals(pattern_id)) {
                    takeNextPattern();
                }
            }

            hideBlackout();
        }

        /**
         * Restores the dragged cell's marks from the template: selected if it holds a channel
         * string, preselected if it is the current cell.
         */
        @Override
        public void onDragCancel(Object item) {

            Timber.i("ScreenReview.PatternPanel.dragZoneCancel");

            // Удаляем признаки перетягивания для верхней панели
            String pattern_id = (String) ((View) item).getTag();

            PatternView pattern = patterns.get(pattern_id);
            if (pattern != null) {
                ChannelId channel_id = current_template.getChannels().get(pattern_id);

                pattern.setSelected(channel_id.channel.length() != 0);
                pattern.setPreselected(pattern_id.equals(getCurrentPatternId()));
            }

            hideBlackout();
        }
    }

    /**
     * Camera list beside the grid. A ListView is backed by a MatrixCursor that a background
     * request rebuilds: one title row per server, rows of up to four (tablet) or two (phone)
     * camera previews when the server is expanded, and an end row. Tapping a preview puts its
     * camera into the current cell; a long press starts a drag whose drop zones are the grid's
     * cells. The channels map ties each bound preview view to its ChannelPreview.
     */
    class ServerChannelsList implements View.OnClickListener, View.OnLongClickListener, DragDropManager.DropZoneListener {

        /**
         * Row kind is read from these columns: a non-empty rows_count marks an end row, a
         * non-empty server_id marks a title row, and otherwise the row holds up to four
         * channel_id_N values.
         */
        private static final String COLUMN_ID = "_id";
        private static final String COLUMN_SERVER_ID = "server_id";
        private static final String COLUMN_CHANNEL_ID_ = "channel_id_";
        private static final String COLUMN_CHANNEL_ROWS_COUNT = "rows_count";

        /**
         * Builds a new cursor and adapter from settings when the request completes; the response
         * itself is not read. The adapter is then attached to the ListView on the main thread, and
         * the list scrolls to the title row of scroll_to_server when one was given.
         */
        class EnumerateLiveServers extends BaseResponseHandler {

            private String scroll_to_server = null;
            /**
             * Cursor index of the target server's title row; 0 keeps the list at the top.
             */
            private int scroll_to_position = 0;

            public EnumerateLiveServers(String scroll_to_server) {
                this.scroll_to_server = scroll_to_server;
            }

            @Override
            public void process(Response response) {
                // Each refresh replaces both the cursor and the adapter; the posted block further
                // down attaches the new adapter.
                all_channels_cursor = new MatrixCursor(COLUMNS);

                // Сохраняем адаптер в переменной класса, чтобы дергать его при необходимости
                channel_preview_adapter = new ChannelPreviewAdapter(MainActivity.context, all_channels_cursor);

                // Добавляем видеокамеры облака
                Cloud cloud = Cloud.getInstance();
                // When the cloud is enabled its cameras come first; other servers follow in
                // settings order, and only those that are enabled and online are listed.
                if (cloud.enable) {
                    addRowChannelsFromServer(cloud);
                }

                // Добавляем остальные сервера
                for (String server_id : settings.getServerIds()) {

                    Server server = settings.getStrongAddedServerById(server_id);
                    if (server == null) {
                        continue;
                    }

                    /** Если сервер включен и в сети, то */
                    if (server.enable && server.isOnline()) {
                        addRowChannelsFromServer(server);
                    }
                }

                // Находим панель затемнения списка камер
                channels_blackout = template_layout.findViewById(R.id.CamerasBlackout);

                // Обновляем список по новым данным
                MainActivity.runOnMainThread(() -> {
                    // The overlay and list are looked up through template_layout on every refresh,
                    // so they come from the layout current at that moment.
                    ListView channel_preview_list = template_layout.findViewById(R.id.ChannelPreviewList);

                    if (channel_preview_list != null) {
                        channel_preview_list.setAdapter(channel_preview_adapter);

                        // setSelection is skipped on an empty cursor.
                        if (all_channels_cursor.getCount() > 0) {
                            channel_preview_list.setSelection(scroll_to_position);
                        }
                    }
                });
            }

            /**
             * Appends one server's block: a title row carrying the server id, channel rows if the
             * server is expanded, and an end row whose rows_count column holds the number of
             * channel rows. _id is the cursor count at insertion, which is the row's index.
             * Example with two columns and three visible channels: finish writes row [c1, c2], the
             * tail adds [c3], and the end row records 2.
             */
            private void addRowChannelsFromServer(Server server) {
                // Запоминаем позицию, до которой нужно прокрутить список
                if (scroll_to_server != null && server.id.equals(scroll_to_server)) {
                    // The count before the title row is added equals the title row's index.
                    scroll_to_position = all_channels_cursor.getCount();
                }

                // Добавляем заголовок с идентификатором сервера
                all_channels_cursor.addRow(new String[]{all_channels_cursor.getCount() + "", server.id, "", "", "", "", ""});

                // Добавляем список видеокамер текущего сервера
                ChannelsVisitor channels_visitor = new ChannelsVisitor();

                // Copied before enumeration, because look() filters remote channels using it.
                channels_visitor.showNetworkChannels = server.showNetworkChannels;

                // Если список камер сервера развёрнут
                if (expanding_servers.contains(server.id)) {
                    // Enumeration feeds each channel to look(), which only filters and buffers;
                    // rows are written later, in finish().
                    server.enumerateChannels(channels_visitor);
                    if (settings.app.show_lost_channels) {
                        server.enumerateZombies(channels_visitor);
                    }
                    channels_visitor.finish();

                    // Закрываем последнюю строку
                    if (channels_visitor.current_channel_num > 0) {
                        // A partial row is left whenever the channel count is not a multiple of
                        // the column count; it is written here with its unused slots empty.
                        channels_visitor.rows_count++;
                        all_channels_cursor.addRow(new String[]{all_channels_cursor.getCount() + "", "", "",
                                channels_visitor.channel_ids[0], channels_visitor.channel_ids[1], channels_visitor.channel_ids[2], channels_visitor.channel_ids[3]});
                    }
                }

                // Добавляем нижнюю границу списка видеокамер
                all_channels_cursor.addRow(new String[]{all_channels_cursor.getCount() + "", "", channels_visitor.rows_count + "", "", "", "", ""});
            }

            // До 4 видоконтролов в одной строке
            class ChannelsVisitor extends Settings.Visitor {
                /**
                 * Next free column in the row being filled; after finish it is the number of
                 * channels waiting in a partial row.
                 */
                private int current_channel_num = 0;
                /**
                 * Channel rows written for this server, including the partial row that
                 * addRowChannelsFromServer closes.
                 */
                private int rows_count = 0;
                private boolean showNetworkChannels = true;
                /**
                 * Filled by look() in enumeration order and sorted by name in finish().
                 */
                public ArrayList<Channel> sortedChannels = new ArrayList<Channel>();

                /**
                 * Always four slots, matching the cursor's columns; on phones only the first two
                 * are filled before a row is written.
                 */
                private String[] channel_ids = new String[]{"", "", "", ""};

                /**
                 * A lost channel marked removed is skipped; the others go through the same filters
                 * as live channels.
                 */
                @Override
                public void look(LostChannel channel) {
                    // Если канал был удален с сервера, то не добавляем бывшую камеру
                    if (channel.getRemoved()) {
                        return;
                    }

                    look((Channel) channel);
                }

                @Override
                public void look(Channel channel) {
                    // Remote channels are hidden when the server's showNetworkChannels is off;
                    // channels with no live streams are hidden unless the app settings show
                    // disabled channels.
                    if (!showNetworkChannels && channel.id.isRemote())
                        return;

                    if (!settings.app.show_disabled_channels && channel.noLiveStreamsAvailable()) {
                        return;
                    }

                    sortedChannels.add(channel);
                }

                /**
                 * Sorts the buffered channels by name with StringUtils.NaturalOrderComparator,
                 * then fills channel_ids column by column and writes a cursor row each time
                 * getColumnCount() ids are collected. The leftover partial row stays in
                 * channel_ids for the caller. The column count comes from channel_preview_adapter,
                 * so the adapter has to exist before this runs.
                 */
                public void finish() {
                    StringUtils.NaturalOrderComparator comparator = new StringUtils.NaturalOrderComparator();

                    Collections.sort(sortedChannels, (Channel x, Channel y) -> {
                        return comparator.compare(x.name, y.name);
                    });

                    for (int index = 0; index != sortedChannels.size(); ++index) {
                        Channel channel = sortedChannels.get(index);
                        if (channel == null) {
                            continue;
                        }

                        channel_ids[current_channel_num] = channel.id.getId();

                        // Если дошли до последнего столбца превью, то
                        if (++current_channel_num >= channel_preview_adapter.getColumnCount()) {
                            // Starting from a fresh array ensures slots of the next row that are
                            // not filled stay empty instead of repeating the previous row's ids.
                            current_channel_num = 0;
                            rows_count++;

                            // Заносим данные превью в список
                            all_channels_cursor.addRow(new String[]{all_channels_cursor.getCount() + "", "", "",
                                    channel_ids[0], channel_ids[1], channel_ids[2], channel_ids[3]});

                            // Очищаем следующую строку превью
                            channel_ids = new String[]{"", "", "", ""};
                        }
                    }
                }
            }
        }

        /**
         * Toggles one server in expanding_servers and rebuilds the whole list scrolled to that
         * server. bindView shows collapsed servers as checked, so a click that leaves the box
         * checked collapses the server, and one that leaves it unchecked expands it.
         */
        private class ExpandServerListener implements View.OnClickListener {
            private String server_id = null;

            ExpandServerListener(String server_id) {
                this.server_id = server_id;
            }

            @Override
            public void onClick(View v) {
                Timber.i("ScreenReview.expand_server_button.click");

                if (((CheckBox) v).isChecked()) {
                    expanding_servers.remove(server_id);
                    // Обновляем список с прокруткой к этому серверу
                    server_channels_list.updateServerChannels(server_id);
                } else if (!expanding_servers.contains(server_id)) {
                    // The contains check keeps a server id from being added twice to the list.
                    expanding_servers.add(server_id);
                    // Обновляем список с прокруткой к этому серверу
                    server_channels_list.updateServerChannels(server_id);
                }
            }
        }

        // Превью канала в списке видеокамер
        class ChannelPreview {
            /**
             * The channel this slot shows, or null for an empty slot.
             */
            private ChannelId channel_id;
            /**
             * Key of the cell this camera occupies, or an empty string when it has none.
             */
            private String pattern_id = "";
            /**
             * Cell number shown on the preview, derived from the cell key; null means no cell.
             */
            private String digit = null;
            private LinearLayout channel_layout = null;
            private TextView digit_view = null;
            private TextView channel_name_view = null;
            private ThumbnailView2 channel_thumbnail = null;

            /**
             * Binds one column slot of a channel row by finding its four views inside the row,
             * then applies the given channel and cell.
             */
            public ChannelPreview(LinearLayout channel_row,
                                  Channel channel,
                                  String pattern_id,
                                  int channel_layout_resource,
                                  int channel_thumbnail_resource,
                                  int channel_name_resource,
                                  int channel_digit_resource)
                                 {
                channel_layout = channel_row.findViewById(channel_layout_resource);
                channel_thumbnail = channel_row.findViewById(channel_thumbnail_resource);
                channel_name_view = channel_row.findViewById(channel_name_resource);
                digit_view = channel_row.findViewById(channel_digit_resource);

                setChannel(channel);
                setPattern(pattern_id);
            }

            /**
             * Points the thumbnail at the new channel and refreshes the caption; when called off
             * the main thread, the caption update is posted to the thumbnail view.
             */
            public void setChannel(Channel channel) {
                channel_id = channel != null ? channel.id : null;

                // For a non-null id the thumbnail is set to null first, so it always goes through
                // a change, even when the id is the same.
                if (channel_id != null) {
                    channel_thumbnail.setChannelId(null);
                }

                // Начинаем получать изображение с канала
                channel_thumbnail.setChannelId(channel_id);

                if (MainActivity.isMainThread()) {
                    onUpdateChannel();
                } else {
                    channel_thumbnail.post(() -> onUpdateChannel());
                }
            }

            private void onUpdateChannel() {
                channel_thumbnail.setChannelId(channel_id);

                if (channel_id != null) {
                    channel_name_view.setText(getChannelName(channel_id));
                } else {
                    channel_name_view.setText("");
                }
            }

            /**
             * Stores the cell key and derives the digit by removing the pattern name plus
             * underscore, so with pattern grid the key grid_3 gives 3. A null or empty key gives
             * no digit and an unselected preview. Off the main thread the view update is posted
             * through the fragment's root view.
             */
            public void setPattern(String pattern_id) {
                this.pattern_id = pattern_id;

                // Меняем состояние выбранности
                if (pattern_id == null || pattern_id.length() == 0) {
                    digit = null;
                } else {
                    digit = this.pattern_id.replace(current_template.getPattern() + "_", "");
                }

                if (MainActivity.isMainThread()) {
                    onUpdatePattern();
                } else {
                    getView().post(() -> onUpdatePattern());
                }
            }

            private void onUpdatePattern() {
                // Меняем состояние выбранности
                if (digit != null) {
                    digit_view.setText(digit);
                    channel_layout.setSelected(true);
                } else {
                    digit_view.setText("");
                    channel_layout.setSelected(false);
                }
            }

            /**
             * Builds the caption and sets its colour as a side effect. A known channel without
             * live streams gets the hint colour and the disabled label above its name; any other
             * known channel shows its name in the primary colour. An id unknown to settings gets
             * the hint colour and the lost label, replaced by the missing label if the lost record
             * is marked removed, with that record's name on a second line when the record exists.
             */
            private String getChannelName(ChannelId channel_id) {
                String channel_name = "";
                Channel channel = settings.getChannel(channel_id);
                if (channel != null) {
                    if (channel.noLiveStreamsAvailable()) {
                        // Делаем неактивный канал видеокамеры выделенным цветом
                        channel_name_view.setTextColor(MainActivity.context.getResources().getColor(R.color.textColorHint));
                        channel_name = MainActivity.context.getResources().getString(R.string.disabled_channel);
                        channel_name += "\n" + channel.name;
                    } else {
                        // Делаем активный канал видеокамеры невыделенным цветом
                        channel_name_view.setTextColor(MainActivity.context.getResources().getColor(R.color.textColorPrimary));
                        channel_name = channel.name;
                    }
                } else {
                    channel_name_view.setTextColor(MainActivity.context.getResources().getColor(R.color.textColorHint));
                    channel_name = MainActivity.context.getResources().getString(R.string.lost_channel);
                    LostChannel zombie = settings.getLostChannel(channel_id);
                    // Если канал удален с сервера, то
                    if (zombie != null) {
                        if (zombie.getRemoved()) {
                            channel_name = MainActivity.context.getResources().getString(R.string.missing_channel);
                        }
                        channel_name += "\n" + zombie.name;
                    }
                }

                return channel_name;
            }

            /**
             * Undoes the long-press highlight only for previews without a cell, since previews
             * holding a cell stay selected; it also hides the list overlay shown when the drag
             * started.
             */
            public void cancelDragging() {
                // Drag'n'Drop отменен -- восстанавливаем подсветку ячейки списка
                if (pattern_id.length() == 0) {
                    channel_layout.setSelected(false);
                }

                // Скрываем выцветление области
                channels_blackout.setVisibility(View.INVISIBLE);
            }

            /**
             * Frees the target cell in every other preview, then gives it to this one.
             */
            public void draggedTo(String pattern_id) {
                cancelDragging();

                // Убираем выделение с квадратика, куда перетащили камеру
                server_channels_list.unselectPatternFromAll(pattern_id);
                selectPattern(pattern_id);
            }

            /**
             * Resets only this preview's key and view; the template entry and the grid are left
             * for the caller.
             */
            public void unselectPattern() {
                pattern_id = "";
                digit_view.setText("");
                channel_layout.setSelected(false);
            }

            /**
             * Moves this camera to new_pattern_id. Its previous cell, if any, is emptied in the
             * template and freed everywhere; the new cell is freed in other previews, marked in
             * the grid and set to this camera's id in the template. An empty new_pattern_id only
             * vacates the old cell. Example: a camera in grid_2, tapped while grid_5 is current,
             * leaves grid_2 empty, fills grid_5 and shows 5.
             */
            public void selectPattern(String new_pattern_id) {
                // Если у текущей камеры уже был фокус
                if (pattern_id.length() != 0) {
                    // Удаляем ее из текущего шаблона раскладки
                    current_template.addChannelToPosition(pattern_id, new ChannelId());
                    // И убираем выделение с ячейки кадра, в которой реализован фокус
                    server_channels_list.unselectPatternFromAll(pattern_id);
                }

                if (new_pattern_id.length() != 0) {
                    // Убираем выделение с квадратика, куда перетащили камеру
                    server_channels_list.unselectPatternFromAll(new_pattern_id);

                    // Подсветим текущую камеру
                    pattern_id = new_pattern_id;
                    String digit = this.pattern_id.replace(current_template.getPattern() + "_", "");
                    digit_view.setText(digit);

                    patterns_panel.selectPattern(new_pattern_id);
                    current_template.addChannelToPosition(new_pattern_id, channel_id);

                    channel_layout.setSelected(true);
                }
            }

            /**
             * Only previews that hold no cell change state; previews holding a cell keep their
             * selected look.
             */
            public void setHighlighted(boolean highlighted) {
                // Меняем состояние подсвеченности при перетаскивании, если нет фокуса
                if (pattern_id.length() == 0) {
                    channel_layout.setSelected(highlighted);
                }
            }
        }

        /**
         * Per-row cache stored as the view's tag: groups is set for title rows and
         * channel_previews for channel rows, and end rows have neither.
         */
        public class ViewHolder {
            public CheckBox groups = null;
            public ChannelPreview[] channel_previews;
        }

        /**
         * Cursor adapter with three row kinds chosen from the cursor columns: newView inflates the
         * layout and builds the holder for the kind, and bindView fills it from the current cursor
         * row.
         */
        private class ChannelPreviewAdapter extends CursorAdapter {

            /**
             * Each array has four entries, indexed by column; phones use only the first two.
             */
            private int thumbnail_view_ids[] = {R.id.channel_thumbnail_1, R.id.channel_thumbnail_2, R.id.channel_thumbnail_3, R.id.channel_thumbnail_4};
            private int channel_name_view_ids[] = {R.id.channel_name_1, R.id.channel_name_2, R.id.channel_name_3, R.id.channel_name_4};
            private int channel_view_ids[] = {R.id.channel_1, R.id.channel_2, R.id.channel_3, R.id.channel_4};

            private int channel_digit_ids[] = {R.id.channel_digit_1, R.id.channel_digit_2, R.id.channel_digit_3, R.id.channel_digit_4};

            public ChannelPreviewAdapter(Context context, Cursor cursor) {
                super(context, cursor, 0);
            }

            /**
             * With one view type per row kind, the ListView recycles a view only into a row of the
             * same kind, so bindView receives a holder of the matching shape.
             */
            public int getViewTypeCount() {
                return ChannelItemsRowType.values().length;
            }

            /**
             * The end test comes first, because end rows also have an empty server_id. rows_count
             * holds a number even when it is 0, so a collapsed server's end row is still
             * recognised. A title row has its server id and an empty rows_count, and a channel row
             * has both empty.
             */
            public int getItemViewType(Cursor cursor) {
                int row_id_column = cursor.getColumnIndex(COLUMN_CHANNEL_ROWS_COUNT);
                int server_id_column = cursor.getColumnIndex(COLUMN_SERVER_ID);

                String server_id = cursor.getString(server_id_column);
                String row = cursor.getString(row_id_column);

                // Если это конец списка
                if (row.length() != 0) {
                    return ChannelItemsRowType.END.ordinal();
                }

                //  Если это заголовок
                if (server_id.length() != 0) {
                    return ChannelItemsRowType.TITLE.ordinal();
                }

                return ChannelItemsRowType.CHANNELS.ordinal();
            }

            // Определяет тип строки по позиции, сохраняя позицию курсора
            public int getItemViewType(int position) {
                // The cursor is shared with binding, so its position is restored after peeking at
                // another row.
                Cursor cursor = getCursor();
                int oldPosition = cursor.getPosition();
                cursor.moveToPosition(position);
                int viewType = getItemViewType(cursor);
                cursor.moveToPosition(oldPosition);

                return viewType;
            }

            /**
             * Moves the cursor to the requested row, then inflates only when there is no view to
             * reuse, and binds in every case.
             */
            public View getView(int position, View convertView, ViewGroup parent) {
                Cursor cursor = getCursor();
                cursor.moveToPosition(position);

                if (convertView == null) {
                    convertView = newView(parent.getContext(), cursor, parent);
                }
                bindView(convertView, parent.getContext(), cursor);

                return convertView;
            }

            /**
             * Chooses the layout with the same tests as getItemViewType. Channel rows use the
             * tablet or phone layout, get the fragment as lifecycle owner for their view tree, and
             * create one ChannelPreview per column with no channel and no cell yet.
             */
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view;

                int row_id_column = cursor.getColumnIndex(COLUMN_CHANNEL_ROWS_COUNT);
                int server_id_column = cursor.getColumnIndex(COLUMN_SERVER_ID);

                String server_id = cursor.getString(server_id_column);
                String row = cursor.getString(row_id_column);

                ViewHolder viewHolder = new ViewHolder();

                // Если это конец списка
                if (row.length() != 0) {
                    view = inflater.inflate(R.layout.channels_child_end, parent, false);
                    view.setTag(viewHolder);
                }
                //  Если это заголовок
                else if (server_id.length() != 0) {
                    view = inflater.inflate(R.layout.channels_group, parent, false);

                    view.setTag(viewHolder);

                    viewHolder.groups = view.findViewById(R.id.ServerChannelsGroup);
                } else {
                    int layout_id = MainActivity.isTablet() ? R.layout.channels_child : R.layout.channels_child_phone;
                    view = inflater.inflate(layout_id, parent, false);

                    view.setTag(viewHolder);

                    // Views inside the row that look up a lifecycle owner from the view tree
                    // resolve to this fragment.
                    ViewTreeLifecycleOwner.set(view, ScreenTemplateEditor.this);

                    viewHolder.channel_previews = new ChannelPreview[getColumnCount()];

                    for (int channel_num = 0; channel_num != getColumnCount(); ++channel_num) {
                        viewHolder.channel_previews[channel_num] = new ChannelPreview((LinearLayout) view, null, null, channel_view_ids[channel_num],
                                thumbnail_view_ids[channel_num], channel_name_view_ids[channel_num], channel_digit_ids[channel_num]);
                    }
                }

                return view;
            }

            /**
             * Four columns on tablets and two on phones, while the cursor always has four channel
             * columns.
             */
            private int getColumnCount() {
                return MainActivity.isTablet() ? 4 : 2;
            }

            /**
             * A title row shows the server name and its expanded state and gets a new
             * ExpandServerListener; an end row needs nothing. For a channel row, each column's id
             * is resolved to a live or lost channel. A found channel is bound with the cell key
             * that currently holds its id, or an empty key, and is registered for clicks, long
             * clicks and drops; an empty slot is cleared and unregistered.
             */
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                int row_id_column = cursor.getColumnIndex(COLUMN_CHANNEL_ROWS_COUNT);
                int server_id_column = cursor.getColumnIndex(COLUMN_SERVER_ID);

                String server_id = cursor.getString(server_id_column);
                String row = cursor.getString(row_id_column);
                ViewHolder viewHolder = (ViewHolder) view.getTag();

                // Если это заголовок
                if (server_id.length() != 0) {
                    Server server = settings.getStrongAddedServerById(server_id);
                    if (server != null) {
                        viewHolder.groups.setText(MainActivity.context.getResources().getString(R.string.server_channels) + " " + server.getName());
                        viewHolder.groups.setChecked(!expanding_servers.contains(server_id));
                        viewHolder.groups.setOnClickListener(
                                new ExpandServerListener(server_id));
                    }
                }
                // Если это список камер, а не конец списка
                else if (row.length() == 0) {
                    // Проходим по всем полям списка
                    for (int column_num = 0; column_num != getColumnCount(); ++column_num) {

                        // Получаем идентификатор канала
                        int channel_id_column = cursor.getColumnIndex(COLUMN_CHANNEL_ID_ + column_num);
                        ChannelId channel_id = new ChannelId(cursor.getString(channel_id_column));

                        // Сопоставим каналу сервера канал класса
                        Channel channel = settings.getLiveOrLostChannel(channel_id);

                        LinearLayout channel_view = view.findViewById(channel_view_ids[column_num]);

                        if (channel != null) {
                            String pattern_id = "";
                            // Linear scan of the template for the cell holding this id; if several
                            // cells hold it, the first in iteration order wins.
                            Set<Map.Entry<String, ChannelId>> channels_set = current_template.getChannels().entrySet();
                            for (Map.Entry<String, ChannelId> channel_data : channels_set) {
                                if (channel_data.getValue() != null && channel_data.getValue().equals(channel_id)) {
                                    pattern_id = channel_data.getKey();
                                    break;
                                }
                            }

                            // The map is keyed by the slot's view, so when a view is recycled it
                            // is re-registered with the preview it now shows.
                            viewHolder.channel_previews[column_num].setChannel(channel);
                            viewHolder.channel_previews[column_num].setPattern(pattern_id);

                            // Подключаем обработчик перетягивания списка камер
                            channel_view.setOnClickListener(ServerChannelsList.this);
                            channel_view.setOnLongClickListener(ServerChannelsList.this);

                            // Сохраняем данные по клетке, чтобы её можно было очистить или изменить
                            channels.put(channel_view, viewHolder.channel_previews[column_num]);
                        } else {

                            viewHolder.channel_previews[column_num].setChannel(channel);
                            viewHolder.channel_previews[column_num].setPattern("");

                            channel_view.setOnClickListener(null);
                            channel_view.setOnLongClickListener(null);

                            // A recycled row's empty slot is no longer a drop zone
                            channels.remove(channel_view);
                        }
                    }
                }
            }

        }

        /**
         * The order of the values in every addRow must follow this column order.
         */
        private final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_SERVER_ID, COLUMN_CHANNEL_ROWS_COUNT, COLUMN_CHANNEL_ID_ + 0, COLUMN_CHANNEL_ID_ + 1, COLUMN_CHANNEL_ID_ + 2, COLUMN_CHANNEL_ID_ + 3};

        /**
         * Only previews bound to a channel are in this map; it supplies drop zones, tap and
         * long-press lookups, and the previews to unselect.
         */
        private Map<View, ChannelPreview> channels = new HashMap<View, ChannelPreview>();

        private LinearLayout channels_blackout = null;

        private ChannelPreviewAdapter channel_preview_adapter = null;

        /**
         * Rebuilt on every refresh by EnumerateLiveServers.
         */
        private MatrixCursor all_channels_cursor = null;

        /**
         * Ids of the servers whose channel lists are shown.
         */
        private ArrayList<String> expanding_servers = null;

        /**
         * Starts with the cloud and every enabled server expanded, then requests the first build
         * of the list.
         */
        public ServerChannelsList(String only_has_update_server_id) {
            expanding_servers = new ArrayList<String>();

            expanding_servers.add(Cloud.getInstance().id);

            // Устанавливает состояние списка серверов и их видеокамер,
            // чтобы списки камер всех включённых серверов были развёрнуты
            for (String server_id : settings.getServerIds()) {

                Server server = settings.getStrongAddedServerById(server_id);

                // Если сервер присутствует и включен
                if (server != null && server.enable) {
                    // То разворачиваем список его видеокамер
                    expanding_servers.add(server.id);
                }
            }

            // Создает новый список видеокамер
            updateServerChannels(null);
        }

        /**
         * Empties the preview map at once, then rebuilds the list through a background request;
         * the argument names the server to scroll to, or null.
         */
        private void updateServerChannels(String only_has_update_server_id) {
            // Сначала убираем все видеокамеры из списка
            channels.clear();

            Request request = Connection.makeBackgroundRequest("ServerChannelsList");
            request.addHandler(new EnumerateLiveServers(only_has_update_server_id));
            request.execute();
        }

        public void unselectAllPatterns() {
            // Every registered preview drops its cell marker; the template itself is emptied
            // separately by clearTemplatePattern.
            for (ChannelPreview channel_preview : new HashSet<ChannelPreview>(channels.values())) {
                channel_preview.unselectPattern();
            }
        }

        /**
         * Frees the cell in the grid, then clears it from every preview that shows it; the
         * template entry is not touched here.
         */
        public void unselectPatternFromAll(String pattern_id) {
            patterns_panel.freePattern(pattern_id);

            for (ChannelPreview channel_preview : new HashSet<ChannelPreview>(channels.values())) {
                if (pattern_id.equals(channel_preview.pattern_id)) {
                    channel_preview.unselectPattern();
                }
            }
        }

        /**
         * Registers each visible preview view as a drop zone for a cell dragged from the grid.
         */
        public void addDropZones() {
            // Перебирает все ячейки и ищет выбранные ячейки видимые на экране
            for (View channel_view : new HashSet<View>(channels.keySet())) {

                if (channel_view.getVisibility() != View.VISIBLE) {
                    continue;
                }

                drag_and_drop.addDropZone(channel_view);
            }
        }

        public ChannelPreview getChannelByView(View view) {
            return channels.get(view);
        }

        // Обработчики перетягивания камеры на квадратики
        @Override
        public void onDragZoneEntered(View drop_zone, Object item) {
            // Here the drop zone is a grid cell container, whose tag is the cell key.
            patterns_panel.setHighlightPattern((String) drop_zone.getTag(), true);
        }

        @Override
        public void onDragZoneLeft(View drop_zone, Object item) {
            patterns_panel.setHighlightPattern((String) drop_zone.getTag(), false);
        }

        /**
         * A camera dropped on a cell: draggedTo frees the cell elsewhere and assigns it to this
         * camera. The hover highlight is then cleared, and if the cell was the current one,
         * selection moves to the next empty cell.
         */
        @Override
        public void onDropped(View drop_zone, Object item) {

            // The payload is the ChannelPreview that onLongClick passed to startDragging.
            ChannelPreview channel_list_item = (ChannelPreview) item;
            String pattern_id = (String) drop_zone.getTag();

            if (channel_list_item != null) {
                channel_list_item.draggedTo(pattern_id);
            }

            patterns_panel.selectPattern(pattern_id);
            patterns_panel.setHighlightPattern(pattern_id, false);

            // Если кадр перетащили в текущую выбранную ячейку панели
            if (patterns_panel.getCurrentPatternId().equals(pattern_id)) {
                // То переходим на следующую свободную клетку
                patterns_panel.takeNextPattern();
            }
        }

        @Override
        public void onDragCancel(Object item) {

            ChannelPreview channel_list_item = (ChannelPreview) item;

            // Отменяем выцветление области и выделение перетаскиваемой ячейки списка
            if (channel_list_item != null) {
                channel_list_item.cancelDragging();
            }
        }

        /**
         * Tapping a camera places it in the current cell and then advances selection. Example:
         * with grid_1 current and grid_2 the first higher-numbered empty cell, the camera fills
         * grid_1 and grid_2 becomes current.
         */
        @Override
        public void onClick(View v) {
            Timber.i("ScreenReview.ChannelPreview.click");

            ChannelPreview channel_list_item = getChannelByView(v);
            if (channel_list_item != null) {
                channel_list_item.selectPattern(patterns_panel.getCurrentPatternId());

                // Переходим на следующую свободную ячейку панели
                patterns_panel.takeNextPattern();
            }
        }

        /**
         * Starts dragging the camera's thumbnail with the preview itself as payload, so onDropped
         * and onDragCancel receive a ChannelPreview. The preview is highlighted, the list overlay
         * is shown and the grid's visible cells become the drop zones. The thumbnail is scaled
         * against the screen view's shorter side in the same way as a dragged cell.
         */
        @Override
        public boolean onLongClick(View v) {
            Timber.i("ScreenReview.ChannelPreview.longclick");

            ChannelPreview channel_list_item = getChannelByView(v);
            if (channel_list_item != null) {
                // Размер перетаскиваемого изображения - доля от меньшей стороны экрана
                float max_size_fraction = 0.2f;
                float max_thumbnail_size = max_size_fraction * Math.min(getView().getHeight(), getView().getWidth());

                channel_list_item.channel_layout.setSelected(true);
                drag_and_drop.startDragging(channel_list_item.channel_thumbnail, channel_list_item, server_channels_list, max_thumbnail_size / v.getHeight());
                channels_blackout.setVisibility(View.VISIBLE);
                drag_and_drop.clearZones();
                patterns_panel.addDropZones();
            }
            // Returns false, leaving the long click unconsumed.
            return false;
        }
    }

    /**
     * The ordinals serve as the adapter's view types 0 to 2.
     */
    private enum ChannelItemsRowType {
        TITLE, CHANNELS, END
    }

    /**
     * Each setting has a pair of handlers: with one argument it loads the preference from
     * current_template, and with two it writes the new value back to the template.
     */
    private class TemplateChangeListener extends BasePreferenceScreen.InvokedChangeListener {

        //
        // Обновление параметров
        //

        // Имя раскладки
        public void template_name(Preference preference) {
            Timber.d("AttachPreference " + preference.getKey());

            ((EditTextPreference) preference).setText(current_template.getName());
        }

        public void template_name(Preference preference, Object new_value) {
            Timber.d("UpdatePreference " + preference.getKey());
            // The name is written straight into the template; the empty-name and duplicate checks
            // run only when the template is saved.
            current_template.setName((String) new_value);
        }

        public void template_pattern(Preference preference) {
            Timber.d("AttachPreference " + preference.getKey());
            TabsPreference tabs = (TabsPreference) preference;

            // Tablets and phones get different lists of offered patterns.
            if (MainActivity.isTablet()) {
                tabs.setEntryValues(R.array.templates_tablet);
            } else {
                tabs.setEntryValues(R.array.templates_phones);
            }
            tabs.setValue(current_template.getPattern());
        }

        /**
         * Changing the pattern empties all cells, resizes the map for the new pattern, picks a
         * current cell and reloads the grid. Because the cells are emptied before the resize, the
         * carried-over entries are all empty, so every cell of the new pattern starts empty.
         */
        public void template_pattern(Preference preference, Object new_value) {
            Timber.d("UpdatePreference " + preference.getKey());
            current_template.setPattern((String) new_value);

            clearTemplatePattern();

            ensureChannelsMatchesToPattern();

            // Выбираем пустую клетку и создаем панель с квадратиками
            patterns_panel.select_pattern_id = selectEmptyCellInPattern();
            // The current cell is set as a field rather than through setCurrentPattern, because
            // the reload rebuilds every PatternView and preselects the cell from that field.
            patterns_panel.loadPattern();
        }
    }
}
