/*
 * Builds a settings screen: a vertical list of rows under a back-button bar, where each row id in
 * SettingsAdapter.items picks either a toggle or a tappable info row. The adapter picks its rows
 * once, in its constructor, from the Application flags isBlack, isMisadex and isDownload. Toggles
 * write straight into AppSettings through one listener per switch view, keyed by the row id that
 * view was last bound with. Tappable rows open a folder picker, a color dialog, a background
 * dialog or an outside link, or log out. Pickers that change a shown value refresh the list, or
 * for color rebuild the fragments, so the info text is redrawn from the new settings.
 */
package misadex.ira.music.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

import misadex.ira.music.AppCenter;
import misadex.ira.music.AppSettings;
import misadex.ira.music.AppTheme;
import misadex.ira.music.Application;
import misadex.ira.music.Helper;
import misadex.ira.music.LocaleController;
import misadex.ira.music.R;
import misadex.ira.music.SelectFolderActivity;
import misadex.ira.music.UI;
import misadex.ira.music.api.VKApi;
import misadex.ira.music.views.ActionBar;
import misadex.ira.music.views.RecyclerListView;
import misadex.ira.music.views.SettingsItemView;
import misadex.ira.music.views.SwitchTextView;

public class SettingsFragment extends FragmentBase {
    /**
     * Row ids, stored in SettingsAdapter.items and passed to SwitchTextView as switch ids. Their
     * numeric order has no bearing on display order, which the adapter constructor sets. Each
     * value must stay distinct, since the click, bind, view-type and toggle handlers all switch on
     * them.
     */
    private static final int ITEM_NOTIFICATION = 3;
    private static final int ITEM_SWIPE = 2;
    private static final int ITEM_FOLDER = 1;
    private static final int ITEM_BITRATE = 4;
    private static final int ITEM_LOGOUT = 5;
    private static final int ITEM_WRITE_DEV = 7;
    private static final int ITEM_AUTO_DOWNLOAD = 6;
    private static final int ITEM_SHUFFLE = 8;
    /**
     * Built in onViewPage; its barSize gives the list its top margin.
     */
    private ActionBar bar;
    private static final int ITEM_STATUS = 9;
    private static final int ITEM_COLOR = 10;
    private static final int ITEM_BG = 11;
    /**
     * Assigned in onViewPage and read later by the picker callbacks to refresh rows, so those
     * callbacks need the page view to have been built first.
     */
    private RecyclerListView list;

    /**
     * Builds the page each time it is called: a FrameLayout holding the list and the bar, with a
     * fresh SettingsAdapter whose row set reflects the Application flags at that moment.
     */
    @Override
    public View onViewPage() {

        Application.sendAnalytics("SettingsFragment", "app://settings");

        FrameLayout layout = new FrameLayout(getContext());

        list = new RecyclerListView(getContext());
        // With no item animator and predictive animations off, notifyDataSetChanged from the
        // pickers rebinds rows in place rather than animating them.
        list.setItemAnimator(null);
        list.setLayoutAnimation(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new SettingsAdapter());
        list.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position maps to an id through the adapter's items list; the cast relies on
                // the SettingsAdapter set just above. Example: in the isBlack layout, position 5
                // holds ITEM_LOGOUT (5), an info row, so the tap reaches the switch below.
                int id = ((SettingsAdapter) list.getAdapter()).items.get(position);
                // Toggle rows are handled entirely here: a tap flips the switch and returns. The
                // id switch below therefore only ever sees SettingsItemView rows.
                if (view instanceof SwitchTextView) {
                    SwitchTextView cell = (SwitchTextView) view;
                    // Without isDownload, a toggle with the logout id returns here before the
                    // state changes; the shuffle toggle changes in every build.
                    if (!Application.isDownload)
                        if (id == ITEM_LOGOUT)
                            return;
                    // Passes true and the real row id. Binding passes false and -1 instead, and -1
                    // matches no case in the toggle listener's switch.
                    cell.setChecked(!cell.isChecked(), true, id);
                    return;
                }
                switch (id) {
                    case ITEM_FOLDER:
                        selectFolder();
                        break;
                    case ITEM_LOGOUT:
                        // The login is changed before RESTART_FRAGMENT is sent, so anything
                        // reacting to that event sees the new login state.
                        VKApi.getInstance().setLogin("", 0, false);
                        AppCenter.getInstance().sendEvent(AppCenter.RESTART_FRAGMENT);
                        break;
                    case ITEM_WRITE_DEV:
                        // Hands the URI to whichever installed app handles ACTION_VIEW for it.
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://developer.example/contact")));
                        break;
                    case ITEM_COLOR:
                        selectColor();
                        break;
                    case ITEM_BG:
                        selectBG();
                        break;
                }
            }
        });

        bar = new ActionBar(getContext());
        // Either bar icon closes the page. Search is hidden further down, so onSearch stays empty.
        bar.setOnToolBarListener(new ActionBar.OnToolBarListener() {
            @Override
            public void onClickIcon(boolean rightIcon) {
                finish();
            }

            @Override
            public void onSearch(String substring, boolean force) {

            }
        });
        bar.setIcon(R.drawable.ic_back);
        bar.setTitle(LocaleController.getInstance().getString("settings", R.string.settings));
        bar.setVisibleSearch(false);

        // The top margin of bar.barSize starts the list below the bar. The bar is added last, so
        // FrameLayout draws it above the list.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, bar.barSize, 0, 0);
        layout.addView(list, params);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        layout.addView(bar, params);

        return layout;
    }

    private void selectColor() {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setPadding(0, UI.dp(10), 0, 0);

        LinearLayout view = new LinearLayout(getContext());
        scrollView.addView(view);

        // The dialog is created before the swatches so that each swatch listener can capture it
        // and dismiss it after applying its color. setCancelable(false) blocks back and outside
        // taps, which leaves a swatch or the single button as the only ways out. The button's
        // listener is empty because AlertDialog dismisses itself after a button click.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle("Цвет приложения")
                .setView(scrollView)
                .setPositiveButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        // Each swatch below is a full-width View, UI.dp(50) tall, and uses the same hex literal
        // for its background and its click; there are 13 in all, stacked inside the ScrollView.
        // When adding a color, copy a whole block and keep both literals equal.
        view.setOrientation(LinearLayout.VERTICAL);

        View view2 = new View(getContext());
        view2.setBackgroundColor(Color.parseColor("#009688"));
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color.parseColor turns a six-digit literal into an opaque ARGB int, here
                // 0xFF009688. That int goes to setColor, which rebuilds the fragments, and the
                // dialog is closed afterwards.
                setColor(Color.parseColor("#009688"));
                dialog.dismiss();
            }
        });
        view.addView(view2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view3 = new View(getContext());
        view3.setBackgroundColor(Color.parseColor("#F44336"));
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#F44336"));
                dialog.dismiss();
            }
        });
        view.addView(view3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view4 = new View(getContext());
        view4.setBackgroundColor(Color.parseColor("#5382B6"));
        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#5382B6"));
                dialog.dismiss();
            }
        });
        view.addView(view4, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view5 = new View(getContext());
        view5.setBackgroundColor(Color.parseColor("#E91E63"));
        view5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#E91E63"));
                dialog.dismiss();
            }
        });
        view.addView(view5, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view6 = new View(getContext());
        view6.setBackgroundColor(Color.parseColor("#9C27B0"));
        view6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#9C27B0"));
                dialog.dismiss();
            }
        });
        view.addView(view6, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view7 = new View(getContext());
        view7.setBackgroundColor(Color.parseColor("#3F51B5"));
        view7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#3F51B5"));
                dialog.dismiss();
            }
        });
        view.addView(view7, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view8 = new View(getContext());
        view8.setBackgroundColor(Color.parseColor("#2196F3"));
        view8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#2196F3"));
                dialog.dismiss();
            }
        });
        view.addView(view8, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view9 = new View(getContext());
        view9.setBackgroundColor(Color.parseColor("#673AB7"));
        view9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#673AB7"));
                dialog.dismiss();
            }
        });
        view.addView(view9, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view10 = new View(getContext());
        view10.setBackgroundColor(Color.parseColor("#FF5722"));
        view10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#FF5722"));
                dialog.dismiss();
            }
        });
        view.addView(view10, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view11 = new View(getContext());
        view11.setBackgroundColor(Color.parseColor("#795548"));
        view11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#795548"));
                dialog.dismiss();
            }
        });
        view.addView(view11, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view12 = new View(getContext());
        view12.setBackgroundColor(Color.parseColor("#607D8B"));
        view12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#607D8B"));
                dialog.dismiss();
            }
        });
        view.addView(view12, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view13 = new View(getContext());
        view13.setBackgroundColor(Color.parseColor("#212121"));
        view13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#212121"));
                dialog.dismiss();
            }
        });
        view.addView(view13, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));

        View view14 = new View(getContext());
        // This literal has eight digits, so parseColor reads its first byte as alpha. The leading
        // ff keeps it opaque like the six-digit swatches.
        view14.setBackgroundColor(Color.parseColor("#ff527da3"));
        view14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor(Color.parseColor("#ff527da3"));
                dialog.dismiss();
            }
        });
        view.addView(view14, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UI.dp(50)));


        dialog.show();
    }

    /**
     * Picks a background image. Without storage permission it asks first; once permission is
     * granted it calls itself again, and this time it finds the permission and opens the chooser.
     * A denial only shows a toast.
     */
    private void selectImageBG() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            Helper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Helper.PermissionListener() {
                @Override
                public void onPermissionResult(boolean accept) {
                    if (accept)
                        selectImageBG();
                    else
                        Toast.makeText(getContext(), "Нужно разрешить доступ!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Helper.startActivityForResult(Intent.createChooser(intent, "Выбрать фото"), new Helper.OnResultActivity() {
                @Override
                public void onActivityResult(Intent data, boolean successful) {
                    // A cancelled chooser, or one that returns no URI, leaves the setting
                    // unchanged. Otherwise Helper.getRealImage turns the content URI into a path,
                    // the path is saved as the background, and the list is refreshed so the
                    // background row's label is rebuilt.
                    if (data != null && data.getData() != null) {

                        String path = Helper.getRealImage(data.getData());

                        AppSettings.getInstance().setAppBg(path);
                        Toast.makeText(getContext(), "Установлено", Toast.LENGTH_SHORT).show();
                        list.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Offers two choices by index. Choice 0 calls setAppBg with an empty value and refreshes at
     * once. Choice 1 defers to selectImageBG, which refreshes only after an image comes back.
     */
    private void selectBG() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("Фон приложения");
        alertDialog.setItems(new CharSequence[]{"Белый фон", "Картинка"},
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                AppSettings.getInstance().setAppBg("");
                                list.getAdapter().notifyDataSetChanged();
                                break;
                            case 1:
                                selectImageBG();
                                break;

                        }
                    }
                }).setPositiveButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Stores the new primary color before AppTheme.clear() and rebuildFragments() run, so whatever
     * they rebuild reads the new color. The list itself is not refreshed here.
     */
    private void setColor(int color) {
        AppTheme.setColorPrimary(color);
        AppTheme.clear();

        rebuildFragments();
    }

    @Override
    public void onConnectApp() {
    }

    @Override
    public void onDisconnectApp() {

    }

    /**
     * Uses the same permission pattern as selectImageBG: request first, then on grant refresh the
     * rows and call itself again so the picker opens.
     */
    private void selectFolder() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            Helper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Helper.PermissionListener() {
                @Override
                public void onPermissionResult(boolean accept) {
                    if (accept) {
                        // The row is refreshed on grant even if the picker that follows is then
                        // cancelled.
                        list.getAdapter().notifyDataSetChanged();
                        selectFolder();
                    } else
                        Toast.makeText(getContext(), "Разрешите доступ к памяти.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Lollipop and later use the system document-tree picker, which returns a tree URI. On
            // older versions the callback for SelectFolderActivity only refreshes the list and
            // reads nothing from its result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Helper.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), new Helper.OnResultActivity() {
                    @Override
                    public void onActivityResult(Intent data, boolean successful) {
                        // A null result intent finishes the whole settings page, not only the
                        // picker.
                        if (data == null)
                            finish();
                        else {
                            Uri uri = data.getData();
                            // String.valueOf stores the URI's string form, so the saved folder is
                            // a content URI rather than a file path.
                            String folder = String.valueOf(uri);
                            AppSettings.getInstance().setSetting(AppSettings.KEY_FOLDER, folder);
                            // The persistable write grant keeps access to the tree across app
                            // restarts. Any Throwable from the grant is caught and dropped, so the
                            // folder stays saved and the list still refreshes either way.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    getContext().grantUriPermission(getContext().getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                            } catch (Throwable e) {
                            }
                            list.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            } else {
                Helper.startActivityForResult(new Intent(getContext(), SelectFolderActivity.class), new Helper.OnResultActivity() {
                    @Override
                    public void onActivityResult(Intent data, boolean successful) {
                        list.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * items holds row ids in display order. isBlack is tested before isMisadex, so it wins when
     * both are set. In the other two layouts, isDownload adds the folder, auto-download and status
     * rows.
     */
    private class SettingsAdapter extends RecyclerView.Adapter {
        /**
         * Click, bind and view-type code all map a position to an id through this list. It is
         * filled only in the constructor, so a change to a flag shows up only when onViewPage
         * builds a new adapter.
         */
        public ArrayList<Integer> items = new ArrayList<>();

        public SettingsAdapter() {
            // Row counts: isBlack gives 6 rows; isMisadex gives 6 without isDownload and 9 with
            // it; the default layout gives 8 without isDownload and 11 with it. In the isBlack
            // layout, logout is the only tappable info row.
            if (Application.isBlack) {
                items.add(ITEM_BITRATE);
                items.add(ITEM_AUTO_DOWNLOAD);
                items.add(ITEM_SHUFFLE);
                items.add(ITEM_NOTIFICATION);
                items.add(ITEM_SWIPE);
                items.add(ITEM_LOGOUT);
            } else if (Application.isMisadex) {
                if (Application.isDownload)
                    items.add(ITEM_FOLDER);

                items.add(ITEM_COLOR);
                items.add(ITEM_BG);

                items.add(ITEM_BITRATE);
                items.add(ITEM_SWIPE);
                if (Application.isDownload)
                    items.add(ITEM_AUTO_DOWNLOAD);
                items.add(ITEM_SHUFFLE);
                if (Application.isDownload)
                    items.add(ITEM_STATUS);
                items.add(ITEM_LOGOUT);
            } else {
                if (Application.isDownload)
                    items.add(ITEM_FOLDER);

                items.add(ITEM_SWIPE);
                items.add(ITEM_NOTIFICATION);
                items.add(ITEM_BITRATE);
                items.add(ITEM_LOGOUT);
                items.add(ITEM_WRITE_DEV);
                items.add(ITEM_SHUFFLE);

                if (Application.isDownload) {
                    items.add(ITEM_AUTO_DOWNLOAD);
                    items.add(ITEM_STATUS);
                }

                items.add(ITEM_COLOR);
                items.add(ITEM_BG);
            }
        }

        /**
         * viewType comes from getItemViewType: 1 builds a SettingsItemView, and any other value
         * builds a SwitchTextView. These must stay in step, because onBindViewHolder and the click
         * handler tell rows apart only by these view classes.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                holder = new Holder(new SettingsItemView(parent.getContext()));
            } else {
                SwitchTextView switchTextView = new SwitchTextView(parent.getContext());
                // One listener is made per switch view and kept when the view is recycled. It
                // reads the id it is handed rather than a position, so a recycled switch writes
                // the key of the row it was last bound to.
                switchTextView.setOnCheckedListener(new SwitchTextView.OnCheckedListener() {
                    @Override
                    public void onChecked(boolean isChecked, int id) {
                        switch (id) {
                            case ITEM_SWIPE:
                                AppSettings.getInstance().setSetting(AppSettings.KEY_SWIPE_BACK, isChecked);
                                break;
                            case ITEM_NOTIFICATION:
                                AppSettings.getInstance().setSetting(AppSettings.KEY_NOTIFICATION, isChecked);
                                break;
                            case ITEM_BITRATE:
                                AppSettings.getInstance().setSetting(AppSettings.KEY_SIZE, isChecked);
                                break;
                            case ITEM_AUTO_DOWNLOAD:
                                // The auto-download and status toggles write only when isDownload
                                // is set. The isBlack layout shows the auto-download row
                                // regardless, and without isDownload, flipping it leaves
                                // AppSettings unchanged.
                                if (Application.isDownload)
                                    AppSettings.getInstance().setSetting(AppSettings.KEY_AUTO_DOWNLOAD, isChecked);
                                break;
                            case ITEM_SHUFFLE:
                                AppSettings.getInstance().setSetting(AppSettings.KEY_SHUFFLE_BUTTON, isChecked);
                                // After saving, the shuffle toggle also sends UPDATE_FROM_API, so
                                // listeners of that event see the stored value.
                                AppCenter.getInstance().sendEvent(AppCenter.UPDATE_FROM_API);
                                break;
                            case ITEM_STATUS:
                                if (Application.isDownload)
                                    AppSettings.getInstance().setSetting(AppSettings.KEY_PROGRESS, isChecked);
                                break;
                        }
                    }
                });
                holder = new Holder(switchTextView);
            }
            return holder;
        }

        private class Holder extends RecyclerView.ViewHolder {
            public Holder(View itemView) {

                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding looks the id up again by position, so a recycled view gets the text and
            // state of whatever row now sits at that position.
            int id = items.get(position);

            if (holder.itemView instanceof SettingsItemView) {
                SettingsItemView view = (SettingsItemView) holder.itemView;
                switch (id) {
                    case ITEM_FOLDER:
                        view.title.setText(Application.isMisadex ? "Папка для скачанных" : "Папка с музыкой");
                        String folder = AppSettings.getInstance().getFolder();
                        // A null folder shows a bold no-access label in place of a path.
                        if (folder == null)
                            view.info.setText(Html.fromHtml("<b>Нет доступа</b>"));
                        else
                            view.info.setText(folder);
                        break;
                    case ITEM_LOGOUT:
                        view.title.setText(Application.isMisadex ? "Выход с профиля" : "Выйти с аккаунта");
                        view.info.setText(VKApi.getInstance().user.name);
                        break;
                    case ITEM_WRITE_DEV:
                        view.title.setText("Написать разработчику");
                        view.info.setText("Помощь, ответы на вопросы");
                        break;
                    case ITEM_COLOR:
                        view.title.setText("Цвет приложения");
                        // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads to six
                        // hex digits: 0xFF009688 becomes 0x009688 and prints as #009688. The same
                        // string is used as the HTML font color, so the text is drawn in the color
                        // it names.
                        String colorHex = String.format("#%06X", (0xFFFFFF & AppTheme.colorPrimary()));
                        view.info.setText(Html.fromHtml("<font color=\"" + colorHex + "\"><b>" + colorHex + "</b></font>"));
                        break;
                    case ITEM_BG:
                        // Reads the key "bg_image" with an empty default. TextUtils.isEmpty treats
                        // null and empty alike, so either case shows the first label and any other
                        // value shows the second.
                        String image = AppSettings.getInstance().getStringValue("bg_image", "");
                        view.title.setText("Фон приложения");
                        if (TextUtils.isEmpty(image))
                            view.info.setText("Белый");
                        else
                            view.info.setText("Картинка");
                        break;
                    // Reached only by an id that getItemViewType maps to 1 and that has no case
                    // here. Every such id the constructor adds (folder, logout, write-dev, color,
                    // background) has a case, so this placeholder appears only if a new info row
                    // is added without one.
                    default:
                        view.title.setText("Position: " + position);
                        view.info.setText("Index: " + id);
                }
            } else if (holder.itemView instanceof SwitchTextView) {
                SwitchTextView cell = (SwitchTextView) holder.itemView;
                // The color and the switch id are set on every bind, so a recycled switch takes
                // the current primary color and the id of its new row.
                cell.setColor(AppTheme.colorPrimary());
                cell.setSwitchId(id);
                switch (id) {
                    case ITEM_SWIPE:
                        cell.setText("Закрытие свайпом");
                        cell.setChecked(AppSettings.getInstance().swipeBack, false, -1);
                        break;
                    case ITEM_NOTIFICATION:
                        cell.setText("Оповещения");
                        // The notification toggle reads the key with a default of true, so it
                        // shows as on until it is first saved; the other toggles read AppSettings
                        // fields directly.
                        cell.setChecked(AppSettings.getInstance().getBooleanValue(AppSettings.KEY_NOTIFICATION, true), false, -1);
                        break;
                    case ITEM_BITRATE:
                        // There are three labels: isDownload with isMisadex, isDownload alone, or
                        // neither. Only builds with isDownload mention size.
                        if (Application.isDownload && Application.isMisadex)
                            cell.setText("Показать размер и битрейт");
                        else
                            cell.setText(Application.isDownload ? "Показывать размер и битрейт" : "Показывать битрейт");


                        cell.setChecked(AppSettings.getInstance().loadSize, false, -1);
                        break;
                    case ITEM_AUTO_DOWNLOAD:
                        cell.setText(Application.isMisadex ? "Автоматически скачивать музыку" : "Автоматически скачивать песни");
                        cell.setChecked(AppSettings.getInstance().autoDownload, false, -1);
                        break;
                    case ITEM_SHUFFLE:
                        cell.setText(Application.isMisadex ? "Показать кнопку перемешать" : "Кнопка перемешать");
                        cell.setChecked(AppSettings.getInstance().shuffleButton, false, -1);
                        break;
                    case ITEM_STATUS:
                        cell.setText(Application.isMisadex ? "Статус скачивания в оповещении" : "Статус загрузки в оповещении");
                        cell.setChecked(AppSettings.getInstance().notificationProgress, false, -1);
                        break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Six ids are switches (type 0). Every other id becomes an info row (type 1),
            // including any new id that is not listed here.
            int id = items.get(position);
            switch (id) {
                case ITEM_SWIPE:
                case ITEM_NOTIFICATION:
                case ITEM_BITRATE:
                case ITEM_SHUFFLE:
                case ITEM_AUTO_DOWNLOAD:
                case ITEM_STATUS:
                    return 0;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }
}
