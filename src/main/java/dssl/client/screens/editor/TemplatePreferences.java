/*
 * Builds the template preference screen entirely from the template_preferences XML resource,
 * rooted at whatever key the preference framework passes in.
 */
package dssl.client.screens.editor;

import android.os.Bundle;

import dssl.client.R;
import dssl.client.screens.BasePreferenceScreen;

/**
 * The editor's name and pattern of a template.
 */
public class TemplatePreferences extends BasePreferenceScreen {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.template_preferences, rootKey);
    }
}
