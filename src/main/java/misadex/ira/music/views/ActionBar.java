/*
 * Builds a fixed-height top bar in the theme's primary colour, with a square icon on the left and,
 * in one slot to its right, a title and a search field. Only one of the title and the search field
 * is visible at a time. Icon taps and every edit of the search text go to one optional listener,
 * so a page that sets it reacts to both. setVisibleSearch swaps which of the two is shown.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.Helper;
import misadex.ira.music.UI;

/**
 * A page's top bar in the app's colour: an icon on the left, and a title or a search field.
 */
public class ActionBar extends FrameLayout {

    public interface OnToolBarListener {
        /**
         * This bar calls it after every change of the search text, and always with force false.
         */
        void onSearch(String query, boolean force);

        /**
         * The bar has a single, left icon, so it only ever reports false here.
         */
        void onClickIcon(boolean rightIcon);
    }

    public int barSize;
    private final ImageView icon;
    private final TextView title;
    private final EditText search;
    private OnToolBarListener listener;

    public ActionBar(Context context) {
        super(context);
        // 56 dp, kept public so callers can read the bar's height; the icon is a square of this
        // size.
        barSize = UI.dp(56);
        setBackgroundColor(AppTheme.colorPrimary());

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickIcon(false);
                }
            }
        });
        addView(icon, new LayoutParams(barSize, barSize));

        // The title and the search field share these params: full width, bar height, and a 72 dp
        // start that clears the icon. Both sit in the same spot, and setVisibleSearch keeps one of
        // them hidden.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barSize);
        params.leftMargin = UI.dp(72);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        title.setTypeface(Helper.getTypeface("fonts/rmedium.ttf"));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setSingleLine();
        addView(title, params);

        search = new EditText(context);
        search.setTextColor(Color.WHITE);
        search.setHint("Поиск");
        // Hidden at first, so a new bar shows the title.
        search.setVisibility(GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Fires on every change, including one that empties the field, so the listener
                    // can get an empty query.
                    listener.onSearch(s.toString(), false);
                }
            }
        });
        addView(search, params);
    }

    public void setOnToolBarListener(OnToolBarListener listener) {
        this.listener = listener;
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setVisibleSearch(boolean visible) {
        search.setVisibility(visible ? VISIBLE : GONE);
        title.setVisibility(visible ? GONE : VISIBLE);
    }
}
