/*
 * Runs a folder picker that opens on a list of shortcut roots (current folder setting, phone
 * storage, SD card, music, downloads, app folder, and a system-picker entry on Lollipop and later)
 * and, when started with START_DIR, lists that folder's readable subfolders under an up row.
 * Tapping a row starts another instance of this activity for that folder, so the instances stack
 * up. When the deepest instance returns a choice through returnDir, each parent's onActivityResult
 * saves it and returns it again, closing the whole chain. The "Android" entry opens the system
 * document-tree picker instead and stores the returned Uri string as the folder setting. Listing
 * runs on a background thread and the finished rows are posted back to set the adapter.
 */
package misadex.ira.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import misadex.ira.music.adapters.DirsAdapter;
import misadex.ira.music.views.ActionBar;
import misadex.ira.music.views.RecyclerListView;

public class SelectFolderActivity extends Activity {
	
    /**
     * START_DIR carries the folder a new instance should list, and CHOSEN_DIRECTORY carries the
     * picked path back in the result Intent.
     */
    public static final String START_DIR = "startDir";
    public static final String CHOSEN_DIRECTORY = "dir";
	/**
	 * Request code for the nested instances of this activity; the system tree picker uses 5885 so
	 * onActivityResult can tell the two apart.
	 */
	public static final int PICK_DIRECTORY = 777;
	
	/**
	 * These ids only tag the shortcut entries in setList; the order they are added to its folders
	 * list, not their values, sets the display order.
	 */
	private static final int FOLDER_CURRENT = 1;
	private static final int FOLDER_SD = 2;
	private static final int FOLDER_PHONE = 3;
	private static final int FOLDER_MUSIC = 4;
	private static final int FOLDER_DOWNLOADS = 5;
	private static final int FOLDER_APP = 6;
	private static final int FOLDER_SYSTEM = 7;
	
	private RecyclerListView list;
	private ActionBar bar;
	/**
	 * Folder this instance lists, taken from START_DIR; null or empty means the shortcut screen.
	 * getTop and the select button both read it.
	 */
	private String dir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.AppTheme);

		getWindow().setBackgroundDrawableResource(R.drawable.transparent);

		super.onCreate(savedInstanceState);
		
		FrameLayout fl = new FrameLayout(SelectFolderActivity.this);
		fl.setBackgroundColor(Color.WHITE);
		
		bar = new ActionBar(this);
		// Search is ignored. The icon closes only this level without setResult, so the parent gets
		// RESULT_CANCELED and stays open.
		bar.setOnToolBarListener(new ActionBar.OnToolBarListener() {
			public void onSearch(String query, boolean end) {}

			public void onClickIcon(boolean end) {
				finish();
			}
		});
		bar.setIcon(R.drawable.ic_back);
		bar.setTitle("Выбор папки");
		
		list = new RecyclerListView(SelectFolderActivity.this);
		list.setHasFixedSize(true);
		// Item animations are off, so swapping in a new adapter from setList shows the list at
		// once.
		list.setItemAnimator(null);
		list.setLayoutAnimation(null);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(SelectFolderActivity.this) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(mLayoutManager);
		list.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Any exception in the tap, such as a failed cast, is swallowed, so the tap just
				// does nothing.
				try {
					DirObject di = ((DirsAdapter) list.getAdapter()).getItem(position);
					// ACTION_OPEN_DOCUMENT_TREE needs Lollipop, and setList adds the "Android"
					// entry only on those versions; the result comes back under 5885.
					if (di.dir.equals("Android") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, 5885);
					} else {
						Intent i = new Intent(SelectFolderActivity.this, SelectFolderActivity.class);
						// The up row opens a new instance on the parent path from getTop rather
						// than finishing this one, so the stack keeps growing.
						if(di.title.equals(".../")) {
							i.putExtra(START_DIR, getTop());
						} else {
							i.putExtra(START_DIR, di.dir);
						}
						startActivityForResult(i, PICK_DIRECTORY);
					}
				} catch (Throwable e) {}
			}
		});
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The 54dp bottom margin leaves room for the select button (also 54dp), and the shadow
		// sits just above it.
		flp.setMargins(0,bar.barSize,0,UI.dp(54));
		fl.addView(list, flp);
		
		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.TOP;
		fl.addView(bar, flp);
		
		TextView bottomBar = new TextView(this);
        bottomBar.setTextColor(AppTheme.colorPrimary());
        bottomBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bottomBar.setTypeface(Helper.getTypeface("fonts/rmedium.ttf"));
        bottomBar.setGravity(Gravity.CENTER);
        bottomBar.setText("Выбрать");
        bottomBar.setBackgroundResource(R.drawable.list_selector);
        
        flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UI.dp(54));
		flp.gravity = Gravity.BOTTOM;
		fl.addView(bottomBar, flp);
	
		View shadowBar = new View(this);
		shadowBar.setBackgroundResource(R.drawable.header_shadow_reverse);
		
		flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UI.dp(3));
		flp.gravity = Gravity.BOTTOM;
		flp.setMargins(0, 0, 0, UI.dp(54));
		fl.addView(shadowBar, flp);
		
		setContentView(fl);
		
		dir = null;
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	dir = extras.getString(START_DIR, null);
        }
        
        setList(dir);
        
        // The shortcut screen has no single folder to pick, so the button and its shadow are
        // hidden. Elsewhere a tap returns this instance's own folder.
        if(!TextUtils.isEmpty(dir)) {
        	bottomBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnDir(dir);
				}
			});
        } else {
			shadowBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the rows on a new thread so file system checks stay off the main thread; the title
	 * reads "Загрузка..." until the rows are posted.
	 */
	private void setList(final String lastdir) {
		
		bar.setTitle("Загрузка...");
		
		new Thread(new Runnable() {
				@Override
				public void run() {
					
					ArrayList<DirObject> array = new ArrayList<DirObject>();
					ArrayList<String> dirs = new ArrayList<String>();

					String title = "Выбор папки";

					String path = "-04";

					DirObject di = null;
					
					ArrayList<Integer> folders = new ArrayList<Integer>();
					// When isBlack is set, the current, music and downloads entries are left out.
					// The full order is current, phone, SD, music, downloads, app, system.
					if(!Application.isBlack) {
						folders.add(FOLDER_CURRENT);
					}
					folders.add(FOLDER_PHONE);
					folders.add(FOLDER_SD);
					
					if(!Application.isBlack) {
						folders.add(FOLDER_MUSIC);
						folders.add(FOLDER_DOWNLOADS);
					}
					
					folders.add(FOLDER_APP);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						folders.add(FOLDER_SYSTEM);
					}
					
					if(TextUtils.isEmpty(lastdir)) {
						for (int i = 0; i < folders.size(); i++) {
							if (folders.get(i) == FOLDER_SD) {
								path = Helper.getSDFolder();
								// The SD and current entries are skipped when their helper returns
								// no path.
								if (path == null) {
									continue;
								}
								di = new DirObject(path, "Карта памяти");
							} else if (folders.get(i) == FOLDER_CURRENT) {
								path = AppSettings.getInstance().getFolder();
								if (path == null) {
									continue;
								}
								di = new DirObject(path, "Текущая папка");
							} else if (folders.get(i) == FOLDER_MUSIC) {
								path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
								di = new DirObject(path, "Папка музыки");
							} else if (folders.get(i) == FOLDER_DOWNLOADS) {
								path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
								di = new DirObject(path, "Папка загрузок");
							} else if (folders.get(i) == FOLDER_APP) {
								path = Helper.getFilesDirFixed().getAbsolutePath();
								di = new DirObject(path, "Папка приложения");
							} else if (folders.get(i) == FOLDER_PHONE) {
								path = Environment.getExternalStorageDirectory().getAbsolutePath();
								di = new DirObject(path, "Телефон");
							} else if (folders.get(i) == FOLDER_SYSTEM) {
								path = "Android";
								di = new DirObject(path, "Системный выборщик");
							}

							// The system marker is always kept. Any other path is kept only if it
							// is readable and not already listed, so duplicates keep the first
							// label: with current folder /storage/emulated/0 and the same phone
							// path, only "Текущая папка" appears.
							if (di != null && (path.equals("Android") || (dirs.indexOf(di.dir) == -1 && new File(di.dir).canRead()))) {
								dirs.add(di.dir);
								array.add(di);
							}
						}
					} else {  
						// Shorten the path to its last two segments for the title
						String[] list;
						String top = lastdir;
						
						try {
							list = top.split("/");
							// This first line sets the one-segment form, which stays if the next
							// line throws; a single-segment path "Music" splits to one element,
							// index 1 fails, and the title stays ".../Music".
							top = (".../" + list[Math.abs(list.length - 1)]).replaceAll("//","/").replaceAll("//","/");
							// For "/storage/emulated/0/Music" the split gives ["", "storage",
							// "emulated", "0", "Music"] and the title ".../0/Music". The doubled
							// replaceAll collapses the slash left by an empty segment: "/storage"
							// gives "...//storage", which becomes ".../storage".
							top = (".../" + list[Math.abs(list.length - 2)] + "/" + list[Math.abs(list.length - 1)]).replaceAll("//","/").replaceAll("//","/");
						} catch (Throwable e) {}
						title = top;
						
						File dir = new File(lastdir);

						try {
							// If listFiles returns null, as it does for an unreadable path or a
							// non-directory, filter throws and the catch leaves only the up row.
							ArrayList<File> files = filter(dir.listFiles());
							for (File f : files) {
								di = new DirObject(f.getAbsolutePath(), null);
								if (dirs.indexOf(di.dir) == -1 && new File(di.dir).canRead()) {
									dirs.add(di.dir);
									array.add(di);
								}
							}
						} catch (Throwable e) {}

						// The up row is inserted at index 0 after listing so it always comes
						// first; its ".../" title is what the tap handler checks for.
						array.add(0, new DirObject("Вверх", ".../"));
					}

					// These are copied into finals so the posted Runnable can read them.
					final String ftitle = title;
					final ArrayList<DirObject> farray = array;
					UI.post(new Runnable() {
							@Override
							public void run() {
								bar.setTitle(ftitle);
								list.setAdapter(new DirsAdapter(farray));
							}
						});
				}
			}).start();
	}
	
	/**
	 * Keeps only directories and sorts them by File's natural order, a path string comparison. The
	 * input must not be null, because the loop iterates it directly.
	 */
	public ArrayList<File> filter(File[] file_list) {
		ArrayList<File> files = new ArrayList<File>();
		for (File f : file_list) {
			if (f.isDirectory()) {
				files.add(f);
			}
		}
		Collections.sort(files);
		return files;
	}
	
	/**
	 * Joins every segment of the absolute path except the last, which gives the parent.
	 * "/storage/emulated/0/Music" gives "/storage/emulated/0", while "/storage" gives "", which
	 * the child treats as the shortcut screen.
	 */
	private String getTop() {
		String[] list;
		String top = "";
		list = new File(dir).getAbsolutePath().split("/");
		for (int i = 0; i < Math.abs(list.length-1); i++) {
			if (i == 0) {
				top = top + list[i];
			} else {
				top = top + "/" + list[i];
			}
		}
		return top;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A folder chosen deeper in the stack is saved and returned again through returnDir, which
		// also finishes this level; a cancel leaves this level open.
		if(requestCode == PICK_DIRECTORY) {
			if(resultCode == RESULT_OK)  {
				returnDir(data.getStringExtra(CHOSEN_DIRECTORY));
			}
		} else if(requestCode == 5885) {
            // The returned Uri
            if (data == null) {
                // The user pressed the cancel button.
			    finish();
            } else {
			    // The stored value is the tree Uri string, not a file system path.
			    Uri uri = data.getData();
			    String folder = String.valueOf(uri);
			    AppSettings.getInstance().setSetting(AppSettings.KEY_FOLDER, folder);
			    try {
                    // Write permission is granted and made persistable so the tree stays usable
                    // after restarts. Failures are ignored, and the activity still finishes
                    // without setResult, so the caller sees RESULT_CANCELED even though the
                    // setting was saved.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                } catch (Throwable e) {}
                finish();
            }
        }
	}

	/**
	 * The body is empty and super is not called, so nothing goes into the Bundle and onCreate
	 * rebuilds from the Intent's START_DIR.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}
	
	/**
	 * Saves the path as the folder setting and returns it with RESULT_OK. Each ancestor instance
	 * repeats this as the result travels up.
	 */
	private void returnDir(String dir) {
        AppSettings.getInstance().setSetting(AppSettings.KEY_FOLDER, dir);
		Intent result = new Intent();
		result.putExtra(CHOSEN_DIRECTORY, dir);
		setResult(RESULT_OK, result);
		finish();
	}

}
