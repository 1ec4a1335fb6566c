/*
 * Feeds the navigation drawer list, with a profile header at position 0, a 62dp blank spacer at
 * the last position, and menu rows in between. Adapter positions line up with indices in
 * Application.menu: row n shows menu entry n, and menu entry 0 sits under the header and is never
 * drawn as a row. setActive turns a menu id into that index to move the highlight, and getTitle
 * gives each id's label, with fixed strings for the isBlack and isMisadex flavors.
 */
package misadex.ira.music.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import misadex.ira.music.Application;
import misadex.ira.music.LocaleController;
import misadex.ira.music.R;
import misadex.ira.music.UI;
import misadex.ira.music.api.VKApi;
import misadex.ira.music.api.VKLists;
import misadex.ira.music.views.DrawerHeaderView;
import misadex.ira.music.views.DrawerItemView;

public class DrawerAdapter extends RecyclerView.Adapter {
	
	/**
	 * Adapter position of the highlighted row; -1 means none.
	 */
	private int activeIndex = -1;
	
	public DrawerAdapter() { }

	public void setActive(int i) {
		// The argument is a menu id and indexOf turns it into a position; an unknown id gives -1,
		// which clears the highlight.
		i = Application.menu.indexOf(i);
		int old = activeIndex;
		activeIndex = i;
		// The old row is refreshed as well as the new one so its highlight is cleared.
		notifyItemChanged(old);
		notifyItemChanged(activeIndex);
	}

	@Override
    public int getItemViewType(int position) {
        // With 5 menu ids the count is 6: position 0 gives 1 (header), position 5 gives 2
        // (spacer), and positions 1 to 4 give 0. With an empty menu the single position 0 is the
        // header, because that check comes first.
        return position == 0 ? 1 : (position == Math.abs(getItemCount() - 1) ? 2 : 0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// The view types are 0 for a row, 1 for the header and 2 for the spacer; any other value
		// returns null.
		switch (viewType) {
            case 0: {
                DrawerItemView view = new DrawerItemView(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                holder = new ItemHolder(view);
                break;
            }
            case 1: {
                DrawerHeaderView view = new DrawerHeaderView(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                holder = new ProfileHolder(view);
                break;
            }
            case 2: {
                FrameLayout view = new FrameLayout(parent.getContext());
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, UI.dp(62));
                view.setLayoutParams(layoutParams);
                holder = new BottomHolder(view);
                break;
            }
        }
		return holder;
	}
	
	private class ProfileHolder extends RecyclerView.ViewHolder {

		DrawerHeaderView headerView;
		
		public ProfileHolder(View view) {
            super(view);
            headerView = (DrawerHeaderView) view;
		}
		
	}
	
	private class ItemHolder extends RecyclerView.ViewHolder {
		
		DrawerItemView item;
		
		public ItemHolder(View view) {
            super(view);
			item = (DrawerItemView) view;
		}
	}
	
	private class BottomHolder extends RecyclerView.ViewHolder {
		
		public BottomHolder(View view) {
			super(view);
		}

	}
	
	/**
	 * Keyed by menu id, not position. The isBlack and isMisadex flavors override some localized
	 * titles with fixed strings. An unknown id gives "".
	 */
	public String getTitle(int id) {
		String title = "";
		switch(id) {
			// Where a flavor override exists, it replaces the localized string after lookup. In
			// cases 2 and 13, isBlack is checked first, so it wins if both flags are set.
			case 3:
				title = LocaleController.getInstance().getString("news", R.string.news);
				if(Application.isMisadex) {
					title = "Обновления";
				}
				break;
			case 2:
				title = LocaleController.getInstance().getString("files", R.string.files);
				if(Application.isBlack) {
					title = "Загрузки";
				} else if(Application.isMisadex) {
					title = "Скачанное";
				}
				break;
			case 1:
				title = LocaleController.getInstance().getString("my_music", R.string.my_music);
				if(Application.isMisadex) {
					title = "Мои аудиозаписи";
				}
				break;
			case 6:
				title = LocaleController.getInstance().getString("new_music", R.string.new_music);
				if(Application.isBlack || Application.isMisadex) {
					title = "Новинки";
				}
				break;
			case 8:
				title = LocaleController.getInstance().getString("popular", R.string.popular);
				if(Application.isBlack || Application.isMisadex) {
					title = "Популярное";
				}
				break;
			case 7:
				title = LocaleController.getInstance().getString("recommendations", R.string.recommendations);
				if(Application.isBlack) {
					title = "Рекомендуемое";
				}
				break;
			case 9:
				title = LocaleController.getInstance().getString("settings", R.string.settings);
				break;
			case 11:
				title = LocaleController.getInstance().getString("history", R.string.history);
				if(Application.isBlack || Application.isMisadex) {
					title = "История прослушанных";
				}
				break;
			case 5:
				title = LocaleController.getInstance().getString("groups", R.string.groups);
				break;
			case 4:
				title = LocaleController.getInstance().getString("friends", R.string.friends);
				break;
			case 13:
				// Ids 12, 13, 14 and 15 never consult LocaleController and use fixed strings only.
				title = "С телефона";
				if(Application.isBlack) {
					title = "Музыка с устройства";
				} else if(Application.isMisadex) {
					title = "Музыка с телефона";
				}
				break;
			case 10:
				title = LocaleController.getInstance().getString("broadcast", R.string.broadcast);
				break;
			case 12:
				title = "Сообщения";
				break;
			case 14:
				title = "Помощь";
				break;
			case 15:
				title = "Папка с музыкой";
				break;
		}
		return title;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if(holder instanceof ProfileHolder) {
			((ProfileHolder)holder).headerView.setProfile(VKApi.getInstance().user);
			// The profile is requested on every header bind while the stored user is still empty.
			if(VKApi.getInstance().user.isEmpty()) {
				VKLists.getInstance().getMyProfile();
			}
		} else if (position == Math.abs(getItemCount() - 1)) {
			// The bottom spacer has nothing to bind
		} else {
			DrawerItemView item = ((ItemHolder)holder).item;

			// A menu id not listed here leaves the recycled row with its previous text and icon.
			switch(Application.menu.get(position)) {
				case 3:
					item.setTextAndIcon(getTitle(3), R.drawable.ic_drawer_feed);
					break;
				case 2:
					item.setTextAndIcon(getTitle(2), (Application.isBlack ? R.drawable.ic_drawer_black_downloads : R.drawable.ic_drawer_downloads));
					break;
				case 1:
					item.setTextAndIcon(getTitle(1), R.drawable.ic_drawer_music);
					break;
				case 6:
					item.setTextAndIcon(getTitle(6), R.drawable.ic_drawer_for_you);
					break;
				case 7:
					item.setTextAndIcon(getTitle(7), R.drawable.ic_drawer_recommendations);
					break;
				case 8:
					item.setTextAndIcon(getTitle(8), R.drawable.ic_drawer_popular);
					break;
				case 9:
					item.setTextAndIcon(getTitle(9), R.drawable.ic_drawer_settings);
					break;
				case 11:
					item.setTextAndIcon(getTitle(11), R.drawable.ic_drawer_history);
					break;
				case 5:
					item.setTextAndIcon(getTitle(5), R.drawable.ic_drawer_groups);
					break;
				case 4:
					item.setTextAndIcon(getTitle(4), R.drawable.ic_drawer_friends);
					break;
				case 13:
					item.setTextAndIcon(getTitle(13),R.drawable.ic_drawer_phone);
					break;
				case 10:
					item.setTextAndIcon(getTitle(10), R.drawable.ic_drawer_broadcast);
					break;
				case 12:
					item.setTextAndIcon(getTitle(12), R.drawable.ic_drawer_dialogs);
					break;
				case 14:
					item.setTextAndIcon(getTitle(14), R.drawable.ic_drawer_support);
					break;
				case 15:
					item.setTextAndIcon(getTitle(15), R.drawable.ic_drawer_folder);
					break;
			}

			// Comparing positions works because activeIndex was made from the menu index, which
			// equals the adapter position.
			item.setItemStatus(position == activeIndex);
		}
	}
	
	public int getItemCount() {
		// The extra item is the bottom spacer; the header takes position 0, which is menu index 0.
		return Application.menu.size() + 1;
	}
}
