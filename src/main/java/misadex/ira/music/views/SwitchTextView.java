/*
 * Builds a list row with text on the left and a switch on the right. The switch's thumb and track
 * are tinted with the set colour when on and the theme's gray when off. A user tap re-tints the
 * switch and reports the new state with the id from setSwitchId. setChecked changes the state from
 * code and reports it only when asked, with the id passed to it.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import misadex.ira.music.AppTheme;
import misadex.ira.music.R;
import misadex.ira.music.UI;

/**
 * A list row of text with a switch, on in the given colour. A tap on the switch itself reports
 * the switch id set on the row.
 */
public class SwitchTextView extends FrameLayout {

    public interface OnCheckedListener {
        void onChecked(boolean isChecked, int id);
    }

    private final TextView textView;
    private final Switch switchView;
    private OnCheckedListener listener;
    /**
     * Stays -1 until setSwitchId is called; a tap reports whatever value is here at that moment.
     */
    private int switchId = -1;
    /**
     * Holds 0 until setColor is called, and 0 as a colour int is fully transparent.
     */
    private int color;

    public SwitchTextView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.list_selector);
        setPadding(UI.dp(16), UI.dp(14), UI.dp(16), UI.dp(14));
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(AppTheme.getTextColor());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        // The 64 dp right margin keeps long text from running under the switch.
        params.rightMargin = UI.dp(64);
        addView(textView, params);

        switchView = new Switch(context);
        // Uses a click listener, so only taps reach the listener; setChecked from code does not
        // run this.
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when onClick runs, so isChecked here gives the
                // new state.
                applyColor();
                if (listener != null) {
                    listener.onChecked(switchView.isChecked(), switchId);
                }
            }
        });
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        applyColor();
    }

    public void setSwitchId(int id) {
        switchId = id;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * The listener hears of the change only when notify is set, with the id given here.
     */
    public void setChecked(boolean checked, boolean notify, int id) {
        switchView.setChecked(checked);
        applyColor();
        // With notify false, a bound row can show saved state without reporting it back as a
        // change.
        if (notify && listener != null) {
            listener.onChecked(checked, id);
        }
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Tints thumb and track with SRC_IN, which keeps each drawable's shape and replaces its
     * colour.
     */
    private void applyColor() {
        int tint = switchView.isChecked() ? color : AppTheme.getGrayColor();
        switchView.getThumbDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        switchView.getTrackDrawable().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }
}
