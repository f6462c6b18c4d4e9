package com.zenvozo.carrymap.sdk.map.manager.callout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A balloon shown over the map by the {@link CalloutManager}. Like a fragment, it is created by the
 * manager from its class and goes through onAttach, onCreateView, onViewCreated, onLoadStyle and
 * onCalloutCreated each time it is shown; its arguments are the bundle it was shown with.
 */
public abstract class Callout {

    private CalloutManager calloutManager;
    private Activity activity;
    private Bundle arguments;
    private View view;

    /**
     * Called by the manager; runs the creation steps and returns the view to show.
     */
    final View create(CalloutManager calloutManager, Activity activity, ViewGroup container, Bundle arguments,
                      int styleId, Bundle savedInstanceState) {
        // The fields are set before any callback runs, so getArguments, getContext and
        // getCalloutManager already work in onAttach.
        this.calloutManager = calloutManager;
        this.activity = activity;
        this.arguments = arguments;
        onAttach(activity);
        // view is set before onViewCreated, so findViewById works from there on. A null view makes
        // the manager show nothing.
        view = onCreateView(LayoutInflater.from(activity), container, savedInstanceState);
        onViewCreated(view, savedInstanceState);
        // The style is loaded after the view exists, so it can be applied to the view.
        onLoadStyle(styleId);
        onCalloutCreated(calloutManager, savedInstanceState);
        return view;
    }

    protected void onAttach(Activity activity) {
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * @param styleId the style resource of the map view's callouts, or 0 for none
     */
    protected void onLoadStyle(int styleId) {
    }

    protected void onCalloutCreated(CalloutManager calloutManager, Bundle savedInstanceState) {
    }

    /**
     * How far, in pixels, the balloon is moved right of the point it marks.
     */
    public int getOffsetX() {
        // Subclasses override this; a negative value moves the balloon left.
        return 0;
    }

    public CalloutManager getCalloutManager() {
        return calloutManager;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Context getContext() {
        return activity;
    }

    public Resources getResources() {
        // Valid only after create; before that activity is null.
        return activity.getResources();
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }
}
