/*
 * Binds the caller's list of DirObject items to SettingsItemView rows, one row per item. getItem
 * lets a click handler map a position back to its folder.
 */
package misadex.ira.music.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

import misadex.ira.music.DirObject;
import misadex.ira.music.views.SettingsItemView;

/**
 * The folder choice's rows: each entry's title over its path.
 */
public class DirsAdapter extends RecyclerView.Adapter {

    private final ArrayList<DirObject> dirs;

    public DirsAdapter(ArrayList<DirObject> dirs) {
        // The list is kept by reference, so changes its owner makes show only after a notify call.
        this.dirs = dirs;
    }

    public DirObject getItem(int position) {
        return dirs.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since ViewHolder is abstract; all row state lives in the
        // SettingsItemView.
        return new RecyclerView.ViewHolder(new SettingsItemView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsItemView view = (SettingsItemView) holder.itemView;
        view.title.setText(dirs.get(position).title);
        view.info.setText(dirs.get(position).dir);
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }
}
