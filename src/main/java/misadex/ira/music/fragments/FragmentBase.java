package misadex.ira.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import misadex.ira.music.AppCenter;
import misadex.ira.music.LaunchActivity;

/**
 * A page of LaunchActivity: it builds its view in onViewPage and is told when it is shown and
 * removed.
 */
public abstract class FragmentBase {

    private LaunchActivity activity;
    public View view;

    public abstract View onViewPage();

    public abstract void onConnectApp();

    public abstract void onDisconnectApp();

    /**
     * True lets back close this page.
     */
    public abstract boolean onBackPressed();

    /**
     * Builds the page's view for the activity; called again when the pages are rebuilt.
     */
    public View attach(LaunchActivity activity) {
        this.activity = activity;
        view = onViewPage();
        return view;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void finish() {
        activity.closeFragment(this);
    }

    /**
     * Starts the app's screens over: the main menu when logged in, else the login page.
     */
    public void init() {
        activity.init();
    }

    public void rebuildFragments() {
        AppCenter.getInstance().sendEvent(AppCenter.REBUILD_FRAGMENTS);
    }
}
