/*
 * Lays out one main-menu row as a horizontal line: a 24 dp icon, then the title 24 dp to its
 * right. The row has 16 dp side and 12 dp vertical padding and a selector background for tap
 * feedback. Callers fill it with setTextAndIcon and mark the current row with setItemStatus.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.R;
import misadex.ira.music.UI;

/**
 * A main menu row: icon and title; the active row's title is bold in the app's colour.
 */
public class DrawerItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public DrawerItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.list_selector);
        setPadding(UI.dp(16), UI.dp(12), UI.dp(16), UI.dp(12));

        icon = new ImageView(context);
        addView(icon, new LayoutParams(UI.dp(24), UI.dp(24)));

        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = UI.dp(24);
        addView(text, params);
        // RecyclerView params make the row span the list's full width and wrap its height when it
        // is used as a list item.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public void setTextAndIcon(String title, int iconId) {
        text.setText(title);
        // The icon is looked up through AppTheme by resource id rather than set straight from the
        // resource.
        icon.setImageDrawable(AppTheme.getDrawable(iconId));
    }

    /**
     * Colour and weight are both set on every call, so a recycled row that was active is fully
     * reset when passed false.
     */
    public void setItemStatus(boolean active) {
        text.setTextColor(active ? AppTheme.colorPrimary() : AppTheme.getTextColor());
        text.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
    }
}
