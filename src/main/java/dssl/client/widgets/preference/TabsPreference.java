/*
 * Rebuilds every tab on each bind from entryValues and value. setEntryValues and setValue both
 * call notifyChanged, which makes the list bind again, so a new value moves the highlight.
 */
package dssl.client.widgets.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import dssl.client.R;

/**
 * Picks one value of a list, shown as a row of tabs: each tab has the drawable and the string
 * named after its value (either may be missing), the current one stands out. Picking a tab asks
 * the change listener and, if it agrees, takes the value; setValue takes it without asking.
 */
public class TabsPreference extends Preference {
    private String[] entryValues = new String[0];
    private String value = null;

    public TabsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_tabs);
    }

    public void setEntryValues(int arrayResId) {
        entryValues = getContext().getResources().getStringArray(arrayResId);
        notifyChanged();
    }

    public void setValue(String value) {
        this.value = value;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        LinearLayout tabs = (LinearLayout) holder.findViewById(R.id.tabs);
        // The holder's view can be bound many times, so the old tabs are cleared before new ones
        // are added.
        tabs.removeAllViews();
        Resources res = getContext().getResources();
        for (String entry : entryValues) {
            TextView tab = new TextView(getContext());
            // getIdentifier returns 0 when no string has the value's name; the tab then shows the
            // raw value.
            int label = res.getIdentifier(entry, "string", getContext().getPackageName());
            tab.setText(label != 0 ? res.getString(label) : entry);
            // An id of 0 leaves the top without a drawable.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, res.getIdentifier(entry, "drawable", getContext().getPackageName()), 0, 0);
            tab.setGravity(Gravity.CENTER);
            // Raw pixels, not dp.
            tab.setPadding(16, 8, 16, 8);
            // A null value equals no entry, so no tab stands out until a value is set.
            tab.setBackgroundResource(entry.equals(value) ? R.color.selection : android.R.color.transparent);
            tab.setOnClickListener(v -> {
                // With no listener set, callChangeListener returns true, so the tab is taken.
                if (callChangeListener(entry)) {
                    setValue(entry);
                }
            });
            tabs.addView(tab);
        }
    }
}
