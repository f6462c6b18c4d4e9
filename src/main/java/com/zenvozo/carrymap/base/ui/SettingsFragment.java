package com.zenvozo.carrymap.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.zenvozo.ade.ui.screen.Layout;

/**
 * Base of the settings pages: the preferences named by {@link Layout#layoutName()} (an xml
 * resource) are loaded; once the view is made they are found, prepared and given their listeners,
 * in that order.
 */
public abstract class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * The state given to onCreate, handed to onPostFindPreference in place of the bundle
     * onViewCreated receives.
     */
    private Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Layout layout = getClass().getAnnotation(Layout.class);
        // A subclass without the Layout annotation gets no preferences from this method.
        if (layout != null) {
            int xmlId = getResources().getIdentifier(layout.layoutName(), "xml", requireContext().getPackageName());
            setPreferencesFromResource(xmlId, rootKey);
        }
    }

    /**
     * The preferences are found and prepared once the page has its view, after the subclass's own
     * onCreate has set up what they use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFindPreference();
        onPostFindPreference(this.savedInstanceState);
        onSetListeners();
    }

    protected void onFindPreference() {
    }

    protected void onPostFindPreference(Bundle savedInstanceState) {
    }

    protected void onSetListeners() {
    }

    /**
     * Null while the fragment has no host; a host other than the program's own Activity throws
     * ClassCastException.
     */
    public Activity getCastActivity() {
        return (Activity) getActivity();
    }

    /**
     * Starts a screen for a result with the given enter and exit animations.
     */
    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(intent, requestCode);
        // Without a host screen there is nothing to animate.
        if (getActivity() != null) {
            // Called right after the start so the transition applies to the screen being opened.
            getActivity().overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
