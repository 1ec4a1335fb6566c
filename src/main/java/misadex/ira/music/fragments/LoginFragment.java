/*
 * Builds the login screen in code: an intro ViewPager over a fixed icon, a login button, a hidden
 * web-login button and page dots. onViewPage fills the titles, message and icons arrays first, and
 * IntroAdapter and the page listener then index into them by page. When the page changes, two
 * stacked ImageViews swap roles and cross-fade to the new icon. A login result with an access
 * token arrives through onActivityResult, which shows a spinner in place of the buttons, stores
 * the login and calls init.
 */
package misadex.ira.music.fragments;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.Application;
import misadex.ira.music.Helper;
import misadex.ira.music.LocaleController;
import misadex.ira.music.R;
import misadex.ira.music.UI;
import misadex.ira.music.VKLoginActivity;
import misadex.ira.music.api.VKApi;

public class LoginFragment extends FragmentBase implements Helper.OnResultActivity {

    private ViewPager pager;
    private ProgressBar progressBar;
    private TextView loginButton;
    private TextView webLoginButton;
    private ImageView introIcon1;
    private ImageView introIcon2;
    private LinearLayout bottomPages;
    private String[] titles;
    private String[] message;
    private int[] icons;
    /**
     * Index of the page whose icon is on screen. It starts at 0 to match icons[0], which is set
     * when the view is built.
     */
    private int lastPage = 0;

    @Override
    public void onConnectApp(){ }

    @Override
    public void onDisconnectApp(){ }

    @Override
    public boolean onBackPressed(){
        return false;
    }

    @Override
    public View onViewPage() {
        // There are three content sets. isBlack and isMisadex each get one page with fixed
        // strings, and the default gets four localized pages. The three arrays must be the same
        // length, because the adapter counts by titles but indexes all three.
        if (Application.isBlack) {
            titles = new String[]{"Плеер ВК"};
            message = new String[]{"Удобное и функциональное приложение для прослушивания музыки с ВКонтакте"};
            icons = new int[]{R.drawable.black_intro};
        }else if (Application.isMisadex) {
            titles = new String[]{"Музыка ВКонтакте"};
            message = new String[]{"Вся коллекция музыки в одном удобном приложении"};
            icons = new int[]{R.drawable.intro_misadex};
        }else {
            titles = new String[]{LocaleController.getInstance().getString("intro_title1", R.string.intro_title1),
                    LocaleController.getInstance().getString("intro_title2", R.string.intro_title2),
                    LocaleController.getInstance().getString("intro_title3", R.string.intro_title3),
                    LocaleController.getInstance().getString("intro_title4", R.string.intro_title4)};

            message = new String[]{LocaleController.getInstance().getString("intro_text1", R.string.intro_text1),
                    LocaleController.getInstance().getString("intro_text2", R.string.intro_text2),
                    LocaleController.getInstance().getString("intro_text3", R.string.intro_text3),
                    LocaleController.getInstance().getString("intro_text4", R.string.intro_text4)};

            icons = new int[]{R.drawable.intro_icon1, R.drawable.intro_icon2,
                    R.drawable.intro_icon3, R.drawable.intro_icon4};
        }

        // fillViewport stretches the white FrameLayout to at least the screen height, and every
        // child is placed by fixed dp top margins inside it.
        ScrollView scrollView = new ScrollView(getContext());
        // Shifts all content down by the status bar height when UI reports a positive one.
        if(UI.statusBarHeight > 0)scrollView.setPadding(0, UI.statusBarHeight,0,0);
        scrollView.setFillViewport(true);

        FrameLayout layout = new FrameLayout(getContext());
        scrollView.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.WHITE);

        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // The icon block starts 88dp from the top, and its 120dp background ends at 208dp.
        layoutParams.setMargins(0, UI.dp(88),0,0);
        layout.addView(frameLayout,layoutParams);

        View iconBackground = new View(getContext());
        iconBackground.setBackgroundResource(R.drawable.loading_bg);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UI.dp(120), UI.dp(120));
        params.gravity = Gravity.CENTER;
        frameLayout.addView(iconBackground,params);

        int iconSize;
        introIcon1 = new ImageView(getContext());
        introIcon1.setImageResource(icons[0]);
        // 120dp icons fill the background circle on the single-page variants. Otherwise icons are
        // 80dp on Lollipop and later, and 24dp on older versions.
        if (Application.isBlack || Application.isMisadex)
            iconSize = UI.dp(120);
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            iconSize = UI.dp(80);
        else
            iconSize = UI.dp(24);
        params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(introIcon1, params);

        introIcon2 = new ImageView(getContext());
        // Starts hidden. The two image views take turns as the outgoing and incoming icon.
        introIcon2.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(introIcon2, params);

        pager = new ViewPager(getContext());
        // The adapter reads titles and message, so these must already be assigned, which happens
        // at the top of this method.
        pager.setAdapter(new IntroAdapter());
        pager.setPageMargin(0);
        pager.setOffscreenPageLimit(1);
        layout.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }
            @Override
            public void onPageSelected(int i) { }
            @Override
            public void onPageScrollStateChanged(int state) {
                // A single page has nothing to animate, and bottomPages does not exist then.
                if (icons.length > 1) {
                    // Both SETTLING and IDLE can fire for one swipe. For example, a swipe from
                    // page 0 to 1 animates on SETTLING with current item 1 and sets lastPage to 1.
                    // The following IDLE sees 1 == lastPage and does nothing.
                    if ((state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) && lastPage != pager.getCurrentItem()) {
                        lastPage = pager.getCurrentItem();

                        final ImageView fadeoutImage;
                        final ImageView fadeinImage;
                        // Whichever view is visible now fades out, and the other takes the new
                        // icon.
                        if (introIcon1.getVisibility() == View.VISIBLE) {
                            fadeoutImage = introIcon1;
                            fadeinImage = introIcon2;
                        } else {
                            fadeoutImage = introIcon2;
                            fadeinImage = introIcon1;
                        }

                        // bringToFront draws the incoming icon above the outgoing one during the
                        // fade.
                        fadeinImage.bringToFront();
                        fadeinImage.setImageResource(icons[lastPage]);
                        // Clears any fade still running from an earlier swipe before the new pair
                        // starts.
                        fadeinImage.clearAnimation();
                        fadeoutImage.clearAnimation();

                        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_anim_fade_out);
                        outAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }
                            // Visibility changes only inside the listeners: outgoing goes GONE
                            // when its fade ends, and incoming becomes VISIBLE when its fade
                            // starts. The visibility test above picks the roles from this.
                            @Override
                            public void onAnimationEnd(Animation animation) { fadeoutImage.setVisibility(View.GONE); }
                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_anim_fade_in);
                        inAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { fadeinImage.setVisibility(View.VISIBLE); }
                            @Override
                            public void onAnimationEnd(Animation animation) { }
                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        fadeoutImage.startAnimation(outAnimation);
                        fadeinImage.startAnimation(inAnimation);
                    }
                }
            }
        });

        // Uses the same 336dp top margin as the login button, so the spinner appears in the
        // button's place once it is hidden.
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        params = new FrameLayout.LayoutParams(UI.dp(34), UI.dp(34));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(UI.dp(10), UI.dp(336), UI.dp(10), 0);
        layout.addView(progressBar, params);

        loginButton = new TextView(getContext());
        loginButton.setText(LocaleController.getInstance().getString("login_in_vk", R.string.login_in_vk));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The cast assumes the login_button resource is a layer list whose button_bg layer is a
        // GradientDrawable. MULTIPLY tints that layer with the theme's primary color.
        LayerDrawable layerDrawable = (LayerDrawable) AppTheme.getDrawable(R.drawable.login_button);
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.button_bg);
        gradientDrawable.setColorFilter(AppTheme.colorPrimary(), PorterDuff.Mode.MULTIPLY);
        loginButton.setBackgroundDrawable(layerDrawable);
        loginButton.setTextColor(Color.WHITE);
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Three tries, each with request code 10: first the VK intent from VKApi, then
                    // VKLoginActivity from the activity. If both throw,
                    // Helper.startActivityForResult is called with this fragment, and the result
                    // comes back through onActivityResult.
                    getActivity().startActivityForResult(VKApi.getInstance().createVKIntent(false), 10);
                } catch (Throwable e) {
                    try {
                        getActivity().startActivityForResult(new Intent(getContext(), VKLoginActivity.class), 10);
                    }catch (Throwable e1){ Helper.startActivityForResult(new Intent(getContext(), VKLoginActivity.class), LoginFragment.this); }
                }
            }
        } );
        loginButton.setPadding(UI.dp(20), UI.dp(12), UI.dp(20), UI.dp(13));
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(UI.dp(10), UI.dp(336), UI.dp(10), 0);
        layout.addView(loginButton, params);

        // Sits 70dp below the main button, at 406dp. In this file it is only ever hidden.
        webLoginButton = new TextView(getContext());
        webLoginButton.setVisibility(View.GONE);
        webLoginButton.setText(LocaleController.getInstance().getString("login_web", R.string.login_web));
        webLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        webLoginButton.setTextColor(AppTheme.getTextColor());
        webLoginButton.setGravity(Gravity.CENTER);
        webLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Falls back to Helper with this fragment as the callback if the activity
                    // launch throws.
                    getActivity().startActivityForResult(new Intent(getContext(), VKLoginActivity.class), 10);
                } catch (Throwable e) { Helper.startActivityForResult(new Intent(getContext(), VKLoginActivity.class), LoginFragment.this); }
            }
        } );
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(UI.dp(10), UI.dp(406), UI.dp(10), 0);
        layout.addView(webLoginButton, params);

        // Dots are built only for several pages. setPrimaryItem checks the same condition, since
        // bottomPages stays null otherwise.
        if (icons.length > 1) {
            bottomPages = new LinearLayout(getContext());
            bottomPages.setOrientation(LinearLayout.HORIZONTAL);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.setMargins(0,0,0,UI.dp(26));
            layout.addView(bottomPages, params);
            for (int a = 0; a < icons.length; a++) {
                FrameLayout dot = new FrameLayout(getContext());
                dot.setBackgroundResource(R.drawable.oval_gray);
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(UI.dp(6),UI.dp(6));
                // Each dot after the first gets an 8dp left gap. Four pages give 4×6 + 3×8 = 48dp
                // of width.
                if(a != 0)dotParams.setMargins(UI.dp(8),0,0,0);
                bottomPages.addView(dot, dotParams);
            }
        }
        return scrollView;
    }

    public static LoginFragment newInstance(){
        return new LoginFragment();
    }

    @Override
    public void onActivityResult(Intent data, boolean isError) {
        // On error, the web login activity is opened through Helper. On success, the extras must
        // carry access_token, and any other result is ignored.
        if (isError) Helper.startActivityForResult(new Intent(getContext(), VKLoginActivity.class), this);
        else if(data != null && data.hasExtra("access_token")){
            // The spinner replaces both buttons while init runs, so the user cannot start a second
            // login.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminateDrawable(AppTheme.getDrawable(R.drawable.notification_progress));
            progressBar.setFocusable(false);
            progressBar.setFocusableInTouchMode(false);
            loginButton.setVisibility(View.GONE);
            webLoginButton.setVisibility(View.GONE);

            // user_id falls back to 0 when the extra is missing.
            VKApi.getInstance().setLogin(data.getStringExtra("access_token"), data.getIntExtra("user_id", 0), false);
            this.init();
        }
    }

    private class IntroAdapter extends PagerAdapter{
        /**
         * The page count follows titles, so message and icons need at least as many entries.
         */
        @Override
        public int getCount() { return titles.length; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page holds a header at 224dp and a message at 266dp from the top, placed below
            // the icon block that ends at 208dp.
            FrameLayout frameLayout = new FrameLayout(container.getContext());

            TextView headerTextView = new TextView(container.getContext());
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
            headerTextView.setGravity(Gravity.CENTER);
            headerTextView.setTextColor(AppTheme.getTextColor());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UI.dp(18), UI.dp(224), UI.dp(16),0);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            frameLayout.addView(headerTextView, params);

            TextView messageTextView = new TextView(container.getContext());
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setTextColor(AppTheme.getGrayColor());
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UI.dp(16), UI.dp(266), UI.dp(16),0);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            frameLayout.addView(messageTextView, params);

            // The page is added at index 0, so it sits beneath any views already in the container.
            container.addView(frameLayout, 0);

            headerTextView.setText(titles[position]);
            // Messages are parsed as HTML, so markup in the strings is rendered and not shown as
            // text.
            messageTextView.setText(Html.fromHtml(message[position]));
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (icons.length > 1) {
                int count = bottomPages.getChildCount();
                for ( int a = 0; a < count; a++) {
                    View child = bottomPages.getChildAt(a);
                    if (a == position)child.setBackgroundResource(R.drawable.loading_bg);
                    else child.setBackgroundResource(R.drawable.oval_gray);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) { }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Calls super only for a non-null observer.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }
    }
}
