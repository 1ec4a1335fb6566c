/*
 * Builds a list row of two stacked text lines: a 16 dp title in the theme's text colour over a 13
 * dp line in its gray colour. Both views are public, so callers set their text directly.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.R;
import misadex.ira.music.UI;

/**
 * A list row of a title over a line of info.
 */
public class SettingsItemView extends LinearLayout {
    public TextView title;
    public TextView info;

    public SettingsItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.list_selector);
        setPadding(UI.dp(16), UI.dp(10), UI.dp(16), UI.dp(10));
        // Full width and content height as a RecyclerView item.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(AppTheme.getTextColor());
        addView(title);

        info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        info.setTextColor(AppTheme.getGrayColor());
        addView(info);
    }
}
