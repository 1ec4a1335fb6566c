/*
 * Draws the main menu's header, a view at least 150 dp tall with the user's name in white along
 * its bottom. The name is inset 16 dp and shadowed so it reads over a photo background.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import misadex.ira.music.Application;
import misadex.ira.music.Helper;
import misadex.ira.music.UI;
import misadex.ira.music.api.models.VKUser;

/**
 * The main menu's header: the user's name over the blurred profile photo.
 */
public class DrawerHeaderView extends FrameLayout {
    private final TextView name;

    public DrawerHeaderView(Context context) {
        super(context);
        setMinimumHeight(UI.dp(150));
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        name.setTypeface(Helper.getTypeface("fonts/rmedium.ttf"));
        // A 2 dp semi-transparent black shadow keeps the white text legible over light parts of
        // the background.
        name.setShadowLayer(UI.dp(2), 0, 0, 0x99000000);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.setMargins(UI.dp(16), 0, UI.dp(16), UI.dp(16));
        addView(name, params);
    }

    public void setProfile(VKUser user) {
        name.setText(user.name);
        // The background is the application's cached profile drawable, not anything read from the
        // user passed in, so it shows whatever that cache holds when this is called.
        setBackgroundDrawable(Application.getCachedProfile());
    }
}
