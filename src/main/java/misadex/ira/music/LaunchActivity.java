/*
 * Hosts every screen in one FrameLayout. init picks the login page or the menu, depending on
 * whether VKApi holds a login. presentFragment stacks pages on top, and closeFragment pops a page
 * and shows the view under it. AppCenter events restart the stack, re-attach every page's view, or
 * refresh the menu header. Activity and permission results are routed to Helper's listeners by
 * request code, except code 10, which goes to the top page.
 */
package misadex.ira.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;

import misadex.ira.music.adapters.DrawerAdapter;
import misadex.ira.music.api.VKApi;
import misadex.ira.music.fragments.FragmentBase;
import misadex.ira.music.fragments.LoginFragment;
import misadex.ira.music.fragments.SettingsFragment;
import misadex.ira.music.views.RecyclerListView;

/**
 * The app's one window: the login page or the main menu, with pages stacked over it. Only the top
 * view is shown.
 */
public class LaunchActivity extends Activity implements AppCenter.AppCenterListener {

    /**
     * Set in onCreate. Helper starts activities and asks for permissions through it, so it holds
     * the most recently created window.
     */
    public static LaunchActivity instance;

    private FrameLayout container;
    private DrawerAdapter drawerAdapter;
    private final ArrayList<FragmentBase> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        instance = this;

        container = new FrameLayout(this);
        container.setBackgroundDrawable(AppTheme.getBg());
        setContentView(container);

        AppCenter.getInstance().addListener(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // Paired with addListener in onCreate, so a destroyed window stops getting events.
        AppCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void init() {
        // Each page gets onDisconnectApp before the list and views are dropped, just as
        // closeFragment would give it.
        for (FragmentBase fragment : fragments) {
            fragment.onDisconnectApp();
        }
        fragments.clear();
        container.removeAllViews();
        // Cleared so that the event handler skips menu updates while the login page is shown.
        drawerAdapter = null;
        if (VKApi.getInstance().isLogin()) {
            showMenu();
        } else {
            presentFragment(LoginFragment.newInstance());
        }
    }

    private void showMenu() {
        RecyclerListView list = new RecyclerListView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        drawerAdapter = new DrawerAdapter();
        drawerAdapter.setActive(AppSettings.getInstance().activeMenu);
        list.setAdapter(drawerAdapter);
        list.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the profile header and the one past the menu is the spacer.
                if (position == 0 || position >= Application.menu.size()) {
                    return;
                }
                int id = Application.menu.get(position);
                drawerAdapter.setActive(id);
                AppSettings.getInstance().setActiveMenu(id);
                // Menu id 9 opens settings as a page over the menu, and 15 opens the folder picker
                // as its own activity. Other ids only become the active item.
                if (id == 9) {
                    presentFragment(SettingsFragment.newInstance());
                } else if (id == 15) {
                    startActivity(new Intent(LaunchActivity.this, SelectFolderActivity.class));
                }
            }
        });
        container.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void presentFragment(FragmentBase fragment) {
        if (container.getChildCount() > 0) {
            // Only the current top view is hidden; views further down were already hidden when
            // they were covered.
            container.getChildAt(container.getChildCount() - 1).setVisibility(View.GONE);
        }
        fragments.add(fragment);
        container.addView(fragment.attach(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        fragment.onConnectApp();
    }

    public void closeFragment(FragmentBase fragment) {
        // A page that is not in the list, such as one already closed, is ignored, so closing it
        // twice does nothing.
        if (fragments.remove(fragment)) {
            fragment.onDisconnectApp();
            container.removeView(fragment.view);
            if (container.getChildCount() > 0) {
                container.getChildAt(container.getChildCount() - 1).setVisibility(View.VISIBLE);
            }
        }
    }

    private FragmentBase topFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    @Override
    public void onBackPressed() {
        FragmentBase top = topFragment();
        // A page over another one closes if it agrees; the login page and the menu leave the app.
        if (top != null && container.getChildCount() > 1 && top.onBackPressed()) {
            closeFragment(top);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 bypasses Helper's table. The answer goes to whatever page is on top, if that
        // page implements OnResultActivity. All other codes are looked up in Helper.
        if (requestCode == 10) {
            FragmentBase top = topFragment();
            if (top instanceof Helper.OnResultActivity) {
                ((Helper.OnResultActivity) top).onActivityResult(data, Helper.isError(data));
            }
        } else {
            Helper.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Helper.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onAppEvent(int id, Object arg) {
        if (id == AppCenter.RESTART_FRAGMENT) {
            init();
        } else if (id == AppCenter.REBUILD_FRAGMENTS) {
            container.setBackgroundDrawable(AppTheme.getBg());
            for (FragmentBase fragment : fragments) {
                // Each page's view is swapped in place with the same index and visibility, so the
                // stack order and the page being shown stay as before. attach builds the view
                // again.
                int index = container.indexOfChild(fragment.view);
                int visibility = fragment.view.getVisibility();
                container.removeViewAt(index);
                container.addView(fragment.attach(this), index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                fragment.view.setVisibility(visibility);
            }
            if (drawerAdapter != null) {
                drawerAdapter.notifyDataSetChanged();
            }
        } else if (id == AppCenter.UPDATE_OWNER && drawerAdapter != null) {
            // Only row 0, the profile header, is redrawn.
            drawerAdapter.notifyItemChanged(0);
        }
    }
}
