/*
 * Binds each preference of a screen to a method, named after its key, on a reflective listener.
 * The change callback forwards to whichever listener is set when the change happens. The load call
 * goes at once to the listener present now, so a listener must be set before the screen for those
 * load calls to happen.
 */
package dssl.client.screens;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A preference screen whose preferences report to changeListener by key: once the screen is set,
 * K(Preference) is called for each preference (with key K) of the screen (to load its value), and on a change
 * K(Preference, Object newValue) is called and the change is taken. With no listener, or no such
 * method, changes are taken and reach no one.
 */
public abstract class BasePreferenceScreen extends PreferenceFragmentCompat {

    public InvokedChangeListener changeListener = null;

    public void setOnChangeListener(InvokedChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        super.setPreferenceScreen(preferenceScreen);
        // Only the screen's direct children are wired; preferences inside a nested group or
        // category are not visited.
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference preference = preferenceScreen.getPreference(i);
            preference.setOnPreferenceChangeListener((changed, newValue) -> {
                if (changeListener != null) {
                    changeListener.invoke(changed, newValue);
                }
                // Returning true always accepts the new value, whatever the listener does.
                return true;
            });
            if (changeListener != null) {
                changeListener.invoke(preference);
            }
        }
    }

    /**
     * Subclasses declare the methods named after the keys; they may be private classes.
     */
    public static abstract class InvokedChangeListener {
        void invoke(Preference preference, Object... newValue) {
            // With no value the lookup is for K(Preference); otherwise it is for K(Preference,
            // Object) exactly. getMethod matches public methods by their declared parameter types,
            // so a handler taking Boolean is not found.
            Class<?>[] types = newValue.length == 0 ? new Class<?>[]{Preference.class} : new Class<?>[]{Preference.class, Object.class};
            Object[] args = newValue.length == 0 ? new Object[]{preference} : new Object[]{preference, newValue[0]};
            try {
                Method method = getClass().getMethod(preference.getKey(), types);
                method.setAccessible(true);
                method.invoke(this, args);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // not a preference this listener follows
            } catch (InvocationTargetException e) {
                // An exception thrown inside a handler is rethrown unchecked with its own cause,
                // so it is not swallowed the way a missing method is.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
