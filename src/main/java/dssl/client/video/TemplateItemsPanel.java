/*
 * A sliding side panel that lists the app's templates sorted by name and reports selection,
 * editing and removal to a VideoSidebarListener. On each refresh the inner adapter pulls templates
 * from the app Settings. It draws each row with an icon named by the template's pattern and
 * highlights the row whose local id equals current_item_id. current_item_id and previous_item_id
 * are the shared selection state: setCurrentItem, the row click handler and the menu actions all
 * read and write them. The add and edit buttons open the template editor through the hosting
 * MainActivity's navigation root.
 */
package dssl.client.video;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.util.StringUtils;
import dssl.client.widgets.PanelSlidingDrawer;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import timber.log.Timber;

public class TemplateItemsPanel extends PanelSlidingDrawer {

    private VideoSidebarListener listener = null;
    private ListView templates = null;
    private Button edit_template_button = null;
    private Group first_template_hint = null;

    public boolean disable_edit_button = false;

    private TemplateSidebarItemsAdapter itemsAdapter = null;

    /**
     * Local id of the highlighted template; -1 means none, and the edit button is shown only for
     * ids above 0.
     */
    public int current_item_id = -1;
    /**
     * The value current_item_id held before the last setCurrentItem; selectPreviousItem and the
     * menu's default case return to it.
     */
    public int previous_item_id = -1;

    /**
     * onFinishInflate must have run first, because it creates itemsAdapter. The rows are redrawn
     * but templates and buttons are not reloaded.
     */
    public void setCurrentItem(int item_id) {
        previous_item_id = current_item_id;
        current_item_id = item_id;
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike setCurrentItem, this leaves previous_item_id alone, then reloads templates from
     * Settings and updates the edit button and hint.
     */
    public void setSelectedItem(int template_id) {
        current_item_id = template_id;
        itemsAdapter.notifyDataSetChanged();
        refreshTemplateItems();
    }

    /**
     * With no earlier selection the current one is just cleared to -1; otherwise setSelectedItem
     * restores the earlier id.
     */
    public void selectPreviousItem() {
        if (previous_item_id != -1)
            setSelectedItem(previous_item_id);
        else
            current_item_id = -1;
    }

    public void setVideoSidebarListener(VideoSidebarListener listener_) {
        listener = listener_;
    }

    public TemplateItemsPanel(Context context_, AttributeSet attrs) {
        super(context_, attrs);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // In a layout-editor preview the views stay unwired, because the adapter's constructor
        // reads templates from the running app's Settings.
        if (isInEditMode())
        {
            return;
        }

        templates = findViewById(R.id.Templates);
        // The adapter is also the click listener, so row taps reach its onItemClick.
        itemsAdapter = new TemplateSidebarItemsAdapter(getContext(), R.layout.item_template);
        templates.setAdapter(itemsAdapter);
        templates.setOnItemClickListener(itemsAdapter);

        findViewById(R.id.AddTemplateButton).setOnClickListener(new AddTemplateButtonListener());

        edit_template_button = findViewById(R.id.EditTemplateButton);
        edit_template_button.setOnClickListener(new EditTemplateButtonListener());

        first_template_hint = findViewById(R.id.review_info_group);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (super.onTouchEvent(ev));
    }

    /**
     * Treats the clicked view's id as a template id; setVideoSidebarListener must be called before
     * any click arrives, here and in the menu handlers.
     */
    public void onClick(View view) {

        Timber.i("TemplateItemsPanel.click");
        setCurrentItem(view.getId());

        listener.onTemplateEditing(view.getId());

    }

    // Requests processing from template listview menu

    protected void onItemSelected(int id) {

        Timber.i("TemplateItemsPanel.selected");
        setCurrentItem(id);

        // The listener gets the Template looked up by id in Settings, not the adapter's own copy.
        listener.onTemplateSelected(TrassirApp.getInstance().appComponent.getSettings().getTemplate(id));
    }

    protected void onItemRemoved(int id) {
        Timber.i("TemplateItemsPanel.removed");
        listener.onTemplateRemoved(id);
    }

    /**
     * Menu codes are 0 to select, 1 to edit and 2 to remove. Any other code re-applies
     * previous_item_id through setCurrentItem, which swaps the two ids: current 5 and previous 3
     * become current 3 and previous 5.
     */
    protected void onItemMenu(int id, int menu) {
        Timber.i("TemplateItemsPanel.menu");
        switch (menu) {
            case 0: {
                onItemSelected(id);
                break;
            }
            case 1: {
                listener.onTemplateEditing(id);
                break;
            }
            case 2: {
                onItemRemoved(id);
                break;
            }
            default: {
                setCurrentItem(previous_item_id);
                break;
            }

        }
    }

    /**
     * Counts rows in the ListView's adapter, that is, templates as of the last refresh.
     */
    public boolean hasTemplates() {
        return (templates.getAdapter().getCount() > 0);
    }

    public void refreshTemplateItems() {

        itemsAdapter.refresh();
        // Edit is offered only when templates exist and a template with id above 0 is current. The
        // first-template hint shows only on an empty list and is otherwise INVISIBLE, so it keeps
        // its layout space.
        edit_template_button.setVisibility(((hasTemplates()) && (current_item_id > 0)) ? View.VISIBLE : View.GONE);
        first_template_hint.setVisibility(hasTemplates() ? View.INVISIBLE : View.VISIBLE);

    }

    public void addTemplate(View view) {}

    private class TemplateSidebarItemsAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater = null;

        /**
         * Templates in display order, rebuilt by refresh and indexed by ListView positions.
         */
        private ArrayList<Template> sortedTemplateList = null;

        public TemplateSidebarItemsAdapter(Context context, int resource) {
            super(context, resource);
            sortedTemplateList = new ArrayList<>();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            refresh();
        }

        public void refresh() {

            sortedTemplateList.clear();

            // Keyed by name, so rows follow the comparator's order on names. Two templates with
            // the same name collapse into one row, holding the one visited last.
            SortedMap<String, Template> sorted_map = new TreeMap<>(new StringUtils.NaturalOrderComparator());

            Settings.Visitor visitor = new Settings.Visitor() {

                @Override
                public void look(Template template) {
                    sorted_map.put(template.getName(), template);

                }
            };

            Settings settings = TrassirApp.getInstance().appComponent.getSettings();
            settings.enumerateTemplates(visitor);
            for (SortedMap.Entry<String, Template> entry: sorted_map.entrySet()) {
                sortedTemplateList.add(entry.getValue());
            }

            notifyDataSetChanged();
        }

        public Template getTemplate(int position) {
            return sortedTemplateList.get(position);
        }

        /**
         * Returns the row holding this local id, or 0 when none matches, so an unknown id maps to
         * the first row.
         */
        public int getTemplatePosition(int localId) {
            for (int i = 0; i < sortedTemplateList.size(); i++) {
                if (sortedTemplateList.get(i).getLocalId() == localId)
                    return i;
            }
            return 0;
        }

        // AdapterView.OnItemClickListener

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long rowid) {

            Timber.i("TemplateItemsPanel.selected");
            // Rebuild UI
            final Template template = getTemplate(position);
            // Only the selection changes; previous_item_id is left as it was, unlike in
            // setCurrentItem.
            current_item_id = template.getLocalId();
            edit_template_button.setVisibility(((current_item_id > 0)) ? View.VISIBLE : View.GONE);
            itemsAdapter.notifyDataSetChanged();

            listener.onTemplateSelected(template);
        }

        // ArrayAdapter<String> overrides

        @Override
        public int getCount() {
            // The row count comes from sortedTemplateList; the ArrayAdapter's own storage is never
            // filled here.
            return sortedTemplateList.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row is reused, and a new row is inflated only when none is passed in.
            if (view == null)
                view = inflater.inflate(R.layout.item_template, null);

            ImageView item_icon = view.findViewById(R.id.template_item_icon);
            final Template template = getTemplate(position);
            Resources res = MainActivity.context.getResources();
            // The drawable is found by using the template's pattern as a resource name;
            // getIdentifier returns 0 when no such drawable exists.
            int iconId = res.getIdentifier(template.getPattern(), "drawable", MainActivity.context.getPackageName());
            item_icon.setImageResource(iconId);

            TextView item_text = view.findViewById(R.id.template_item_text);
            item_text.setText(template.getName());

            // The current row is also scrolled to and filled with the primary color. Every other
            // row is reset to transparent because rows are recycled.
            if (template.getLocalId() == current_item_id) {
                templates.setSelection(position);
                view.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
            } else
                view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

            return view;
        }

    }

    private class EditTemplateButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Timber.i("ScreenReview.panel_edit_template_button.click ");
            Settings settings = TrassirApp.getInstance().appComponent.getSettings();
            // Edits whichever template current_item_id points to in Settings; the button is
            // visible only when that id is above 0.
            Template template = settings.getTemplate(current_item_id);
            // getContext() must be the MainActivity, or the cast that follows fails.
            NavigationUtils.Destination.TemplateEditor templateEditor = new NavigationUtils.Destination.TemplateEditor(template, getContext().getResources().getString(R.string.edit_template));
            ((MainActivity) getContext()).getNavigationRoot().navigateTo(templateEditor);
        }
    }

    private class AddTemplateButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Timber.i("ScreenReview.panel_add_template_button.click");
            // A newly constructed Template goes to the same editor destination, titled with the
            // new-template string.
            Template newTemplate = new Template();
            NavigationUtils.Destination.TemplateEditor templateEditor = new NavigationUtils.Destination.TemplateEditor(newTemplate, getContext().getResources().getString(R.string.new_template));
            ((MainActivity) getContext()).getNavigationRoot().navigateTo(templateEditor);
        }
    }
}
