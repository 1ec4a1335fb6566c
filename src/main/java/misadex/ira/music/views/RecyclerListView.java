/*
 * Adds tap reporting to a RecyclerView. As each child is attached, it gets a click listener that
 * turns a tap into that row's adapter position and hands it to one optional listener.
 */
package misadex.ira.music.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A RecyclerView that reports taps on its rows with their adapter position.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public RecyclerListView(Context context) {
        super(context);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set again on every attach, replacing any click listener the row had. The
                // position is looked up at tap time, so a recycled row reports the position it
                // holds now.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getChildAdapterPosition(v);
                        // NO_POSITION comes back for a row that is being removed or is not bound,
                        // and such taps are dropped.
                        if (onItemClickListener != null && position != NO_POSITION) {
                            onItemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
