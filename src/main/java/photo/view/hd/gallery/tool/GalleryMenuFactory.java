/*
 * Builds the gallery grid's popup menu entries. Each create method returns a PopupMenu.MenuItem2
 * that pairs a label and icon with a Runnable. The Runnable acts on the GridScene controller's
 * current selection or mode when the entry is chosen. Actions change the controller directly (mode
 * switches, rotation, hiding, slot jumps), open dialogs (new album, details) or start other
 * screens through Intents, many with startActivityForResult so MainActivity receives the result
 * under a request code. The favorite and unfavorite actions share the goMain field and pass it on
 * to FileOperations. Favorite also records each item's source folder in FavoritePathStore, and
 * unfavorite later reads it back as the copy destination.
 */
package photo.view.hd.gallery.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.media.MediaSetManager;
import app.media.loader.DetailsUtil;
import app.media.loader.SelectionHelper;
import app.gallery.browser.GridScene;
import app.gallery.browser.PopupMenu;
import app.photoeditor.util.ActivityNavigator;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.PasteActivity;
import photo.view.hd.gallery.activity.SearchActivity;
import photo.view.hd.gallery.activity.SecuritySettingActivity;
import photo.view.hd.gallery.activity.SelectActivity;
import photo.view.hd.gallery.activity.SettingActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.view.PhotoInfoDialog;
import photo.view.hd.gallery.view.dialog.NewAlbumDialog;

/**
 * Besides the scratch fields below, it holds no menu state. One instance can create any number of
 * items, and each item's Runnable reads the controller's selection when it runs, not when the item
 * is created.
 */
public class GalleryMenuFactory {

    /**
     * Supplies the selection groups, mode and chrome that the actions read and change. The actions
     * call it only when run, so it must stay usable for as long as the menu items do.
     */
    private GridScene controller;
    /**
     * Most actions cast this to MainActivity, and the unfavorite action also casts it to
     * BaseActivity. With any other Context those actions throw ClassCastException when chosen.
     */
    private Context context;
    /**
     * Shared by the favorite and unfavorite actions. It is true when exactly one bucket is
     * selected and its item list is at least as long as the album's current item count, that is,
     * when the whole album is chosen. It is handed to FileOperations as a flag.
     */
    boolean goMain = false;
    /**
     * Scratch value written for each item by the unfavorite action: the folder that item is copied
     * back to.
     */
    private String targetPath;
    /**
     * The unfavorite action overwrites this with each bucket's item list in turn. After it runs,
     * it holds the last bucket's list.
     */
    List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Stores both references without checks. Nothing is built until a create method is called.
     */
    public GalleryMenuFactory(GridScene controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    /**
     * create privacy option
     */
    public PopupMenu.MenuItem2 createPrivacyOption() {
        // Posts to MainActivity's UI handler and asks the controller to select its last slot. The
        // item does no other work.
        return new PopupMenu.MenuItem2(context, R.string.privacy, R.drawable.lock_option, new Runnable() {
            @Override
            public void run() {

                ((MainActivity) context).getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        controller.selectLastSlot();
                    }
                });

            }
        });
    }

    /**
     * The inLock flag travels to SettingActivity as the "isInLock" extra. The screen is started
     * for result with request code 300, so MainActivity's onActivityResult sees that code when it
     * closes.
     */
    public PopupMenu.MenuItem2 createSettingsOption(boolean inLock) {
        return new PopupMenu.MenuItem2(context, R.string.setting, R.drawable.settings_option, new Runnable() {
            @Override
            public void run() {

                ((MainActivity) context).getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.putExtra("isInLock",inLock);
                        ((MainActivity) context).startActivityForResult(intent,300);
                    }
                });
            }
        });
    }
    /**
     * create Unfavorite option
     */
    public PopupMenu.MenuItem2 createUnfavoriteOption(final ArrayList<MediaBucket> selected) {
        // Builds a copy-back list for unfavoriting. Every item of every selected group is paired
        // with the folder it should return to, and both lists go to
        // FileOperations.startIndividualCopy on the UI thread.
        return new PopupMenu.MenuItem2(context, R.string.un_favorite, R.drawable.icon_unfavorite_selector, new Runnable() {
            @Override
            public void run() {


                // items and paths are filled in step and stay parallel: paths.get(i) is the
                // destination for items.get(i).
                final List<MediaItem> items = new ArrayList<>();//媒体库里的items

                final List<String> paths = new ArrayList<>();//收藏的路径
                ArrayList<MediaBucket> selectionGroups = controller.getSelectionGroups();
                // With nothing selected, only a toast is posted. The selection is left untouched
                // and no copy starts.
                if(selectionGroups.isEmpty()){
                    ((MainActivity)context).getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(context, R.string.toast, Toast.LENGTH_SHORT);
                        }
                    });
                    return;
                }

                // goMain is recomputed only for a single selected group. With several groups, it
                // stays false.
                goMain = false;
                if(selectionGroups.size() == 1){

                    MediaSet mediaSet =selectionGroups.get(0).mediaSet;//获得点击的album
                    List<MediaItem> bucketItems = selectionGroups.get(0).mediaItems;//获得媒体的items
                    // If the group has no media set or no item list, goMain keeps the false set
                    // just above.
                    if(mediaSet != null && bucketItems != null){
                        // whether the whole album is selected
                        MediaSet mediaSetChild = MediaSetManager.getInstance().findMediaSetById(mediaSet.bucketId);
                       // Example: an album of 12 items with all 12 selected gives 12 > 12, which
                       // is false, so goMain becomes true. With 5 selected, 12 > 5 holds and
                       // goMain stays false.
                       if(mediaSetChild.getItemCount() > bucketItems.size()){
                           goMain = false;
                       }else{
                           goMain = true;
                       }
                    }

                }
                Log.d("buildUnFavoriteOptions","goMain=="+goMain);
                // A bucket whose mediaItems is null is taken to mean its whole set, so the set's
                // full item list is used instead.
                for(MediaBucket bucket : selectionGroups){
                    mediaItems = bucket.mediaItems;
                    if(mediaItems == null ){
                        mediaItems=bucket.mediaSet.getItems();
                    }
                    for(int i=0;i<mediaItems.size();i++){
                        MediaItem mediaItem = mediaItems.get(i);
                        //媒体的路径
                        File favoriteFiles = new File(mediaItem.filePath);
                        // The key is the mediaId followed by the file name, the same key the
                        // favorite action stores the original parent folder under. For example,
                        // mediaId 42 and a file named a.jpg give the key "42a.jpg". The "" default
                        // makes a missing entry come back empty.
                        targetPath = FavoritePathStore.getPath(mediaItem.mediaId+favoriteFiles.getName(), "");
                        Log.d("hudlayer-path","path==="+targetPath);
                        //如果没有保存的路径
                        if(targetPath == null  || targetPath.equals("")){

                            // Items with no recorded folder fall back to the camera folder on
                            // primary external storage.
                            targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";// 相机目录
                        }else{
                            //如果有数据，判断是否存在
                            File dirctory = new File(targetPath);
                            // A recorded folder may no longer exist, so it is recreated, together
                            // with any missing parents, before the copy targets it. The mkdirs
                            // result is not checked.
                            if(!dirctory.exists()){
                                dirctory.mkdirs();
                            }
                        }

                        paths.add(targetPath);
                        items.add(mediaItem);

                    }
                }
                // Cleared once the loops above are done with the selection; the lists collected
                // above are what get passed on.
                controller.clearSelection();


                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // goMain is read from the shared field at the moment this runnable runs,
                        // not at the moment it was posted.
                        FileOperations.startIndividualCopy(((BaseActivity)context),items,null,paths, goMain,true);

                    }
                });

                // clearSelection and resetSelection are both called on the thread that ran the
                // menu action, not inside the posted copy.
                controller.resetSelection();

            }
        });

    }
    /**
     * create Set As Wallpaper option
     */
    public PopupMenu.MenuItem2 createSetAsWallpaperOption() {

        // Uses the String and Drawable form of MenuItem2 rather than resource ids.
        return new PopupMenu.MenuItem2(context.getResources().getString(
                R.string.set_as_wallpaper), context.getResources()
                .getDrawable(R.drawable.icon_set_as_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        // Only the first item of the selection is used. With no selection, the
                        // action returns before resetting anything.
                        MediaItem item = SelectionHelper.getFirstItem(controller.getSelectionGroups());
                        if (item == null) {
                            return;
                        }
                        controller.resetSelection();
                        //set wallpaper
                        if (item.parentMediaSet.remoteId != -1L) {
                            // Reached only when the parent set's remoteId is not -1; any other
                            // item ends the action after the reset above. The intent names
                            // ImagePickerActivity explicitly, grants read access to the content
                            // URI it carries, and uses request code 0.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setClassName("photo.view.hd.gallery", "photo.view.hd.gallery.activity.ImagePickerActivity");
                            intent.setData(Uri.parse(item.contentUri));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ((MainActivity)context).startActivityForResult(intent, 0);
                        }
                    }

                });
    }

    /**
     * create Set As option
     */
    public PopupMenu.MenuItem2 createSetAsOption() {

        // Sends the first selected item either to the in-app ImagePickerActivity, when its parent
        // set's remoteId is not -1, or to a system chooser of apps that accept ACTION_ATTACH_DATA
        // for a local file.
        return new PopupMenu.MenuItem2(context.getResources().getString(
                R.string.set_as), context.getResources()
                .getDrawable(R.drawable.icon_set_as_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        MediaItem item = SelectionHelper.getFirstItem(controller.getSelectionGroups());
                        if (item == null) {
                            return;
                        }
                        // The selection is reset only in mode 1. In other modes it survives the
                        // action, including the early returns below.
                        if (controller.getMode() == 1) {
                            controller.resetSelection();
                        }
                        // The checks run in order: media type 3 is rejected with the no_video
                        // toast, then a missing MIME type, then GIFs. Each ends the action after
                        // posting its toast on the UI thread.
                        if (item.getMediaType() == 3) {
                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controller.getChrome().showToast(R.string.no_video);
                                }
                            });
                            return;
                        }
                        String mimeType = item.mimeType;
                        if (mimeType == null) {
                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controller.getChrome().showToast(R.string.media_no_type);
                                }
                            });
                            return;
                        }
                        if (mimeType.equals("image/gif")) {
                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controller.getChrome().showToast(R.string.no_gif);
                                }
                            });
                            return;
                        }
                        if (item.parentMediaSet.remoteId != -1L) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setClassName("photo.view.hd.gallery", "photo.view.hd.gallery.activity.ImagePickerActivity");
                            intent.setData(Uri.parse(item.contentUri));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            ((MainActivity)context).startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            String path = item.filePath;
                            File file = new File(path);
                            int sdkInt = Build.VERSION.SDK_INT;
                            // content uri from Android N on, file uri before
                            intent.setDataAndType(sdkInt >= 24
                                    ? FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file)
                                    : Uri.fromFile(file), "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // On API 24 and up, write permission is granted alongside read. The
                            // read flag added just above already covers older versions.
                            if (sdkInt >= 24) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // A chooser titled with the set_image text lets the user pick the
                            // receiving app. It is started with context.startActivity, so no
                            // result comes back.
                            context.startActivity(Intent.createChooser(intent, context.getText(R.string.set_image)));
                        }
                    }

                });
    }
    /**
     * create Collage option
     */
    public PopupMenu.MenuItem2 createCollageOption() {
        // Creates the DCIM/Collage folder if it is missing. Then, on the UI thread, it hands the
        // collage launch to AdHelper.showFeatureInterstitial as that call's action.
        return new PopupMenu.MenuItem2(context, R.string.collage, R.drawable.collage_option, new Runnable() {
            @Override
            public void run() {

                String collagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collage/";
                File file = new File(collagePath);
                if (!file.exists()) {
                    file.mkdirs();

                }
                // Go to the collage layout screen
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                // makeCollage is given an empty list, so the collage starts with
                                // no items picked. The loading state is switched on right after
                                // the call.
                                FileOperations.makeCollage((MainActivity) context, new ArrayList<MediaItem>());
                                ((MainActivity) context).setLoadingState(true);
                            }
                        };
                        AdHelper.showFeatureInterstitial((MainActivity) context, true, action);
                    }
                });
            }
        });
    }
    /**
     * create New Album option
     */
    public PopupMenu.MenuItem2 createNewAlbumOption(final List<MediaSet> mediaSets) {
        return new PopupMenu.MenuItem2(context, R.string.new_album, R.drawable.new_album_option, new Runnable() {
            @Override
            public void run() {

                ((MainActivity) context).getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener works in two steps. onEditTextReady fills the field with a
                        // suggested name and opens the keyboard. onConfirm checks the entered name
                        // against the given sets before moving on to picking photos.
                        NewAlbumDialog newAlbumDialog = new NewAlbumDialog(context, new NewAlbumDialog.NameInputListener() {
                            @Override
                            public void onEditTextReady(EditText editView) {
                                // setSelectAllOnFocus makes typing replace the whole suggested
                                // name instead of adding to it.
                                editView.setText(GalleryFolders.newAlbumName(context));
                                editView.setSelectAllOnFocus(true);
                                editView.setHighlightColor(context.getResources().getColor(R.color.app_click_color));
                                KeyboardUtil.showSoftInput(editView, context);
                            }

                            @Override
                            public void onConfirm(AlertDialog dialog, String name) {
                                // When mediaSets is null the check is skipped and any name goes
                                // through.
                                boolean isRepeat = false;
                                if (mediaSets != null) {

                                    for (int i = 0; i < mediaSets.size(); i++) {
                                        String albumName = mediaSets.get(i).name;
                                        if (albumName != null) {
                                            // Names are compared after trimming and are
                                            // case-sensitive. "Trip " matches "Trip", but "trip"
                                            // does not. The dialog hands over the album's full
                                            // path, so its last segment is the name compared.
                                            if (TextUtils.equals(albumName.trim(), new File(name).getName().trim())) {
                                                isRepeat = true;// If the entered name and the existed name are same
                                                break;
                                            }
                                        }
                                    }
                                }

                                // On a duplicate, the dialog is not dismissed, so the user can
                                // edit the name and confirm again.
                                if (isRepeat) {
                                    ((MainActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getResources().getString(R.string.already_exists), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                } else {
                                    // The full name string from the dialog goes to SelectActivity
                                    // as "key_path", and MainActivity gets the result under
                                    // request code 20000. The dialog is dismissed only after the
                                    // activity has been started.
                                    Intent intent = new Intent(context, SelectActivity.class);
                                    intent.putExtra("key_path", name);
                                    ((MainActivity) context).startActivityForResult(intent, 20000);
                                    dialog.dismiss();
                                }

                            }
                        });

                        // Any exception from show() is printed and swallowed, so a failure leaves
                        // no dialog and no crash.
                        try {
                            newAlbumDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }
        });
    }

    /**
     * create Exclude Album option
     */
    public PopupMenu.MenuItem2 createExcludeAlbumOption() {
        // On the UI handler, marks the controller hidden and then puts MainActivity into its empty
        // state, in that order.
        return new PopupMenu.MenuItem2(context, R.string.exclude_album, R.drawable.ic_hide_album, new Runnable() {
            @Override
            public void run() {


                ((MainActivity) context).getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        controller.setHidden(true);
                        ((MainActivity) context).setEmptyState(true);
                    }
                });

            }
        });
    }

    /**
     * create Group option
     */
    public PopupMenu.MenuItem2 createGroupOption() {
        // Switches the controller from mode 1 to mode 3. In any other mode the item does nothing.
        return new PopupMenu.MenuItem2(context, R.string.group, -1, new Runnable() {
            @Override
            public void run() {
                if (controller.getMode() == 1) {
                    controller.setMode(3);
                }
            }
        });
    }

    /**
     * create Search option
     */
    public PopupMenu.MenuItem2 createSearchOption() {
        // Starts SearchActivity through AndroidUtil.start. Nothing here casts context.
        return new PopupMenu.MenuItem2(context, R.string.main_search, R.drawable.ic_search_main,
                new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(context, SearchActivity.class);
                    }
                });
    }

    /**
     * create slide option
     */
    public PopupMenu.MenuItem2 createSlideOption() {
        // The reverse of the group option: only mode 3 is switched to mode 1, and other modes are
        // left as they are.
        return new PopupMenu.MenuItem2(context, R.string.slide, -1, new Runnable() {
            @Override
            public void run() {
                if (controller.getMode() == 3) {
                    controller.setMode(1);
                }
            }
        });
    }

    /**
     * create info option
     */
    public PopupMenu.MenuItem2 createInfoOption() {
        // Shows the photo-mode info dialog for the first selected item. Both branches below post
        // that same dialog, whatever buildDetails returns.
        return new PopupMenu.MenuItem2(context, R.string.details, R.drawable.icon_detail_selector, new Runnable() {
            @Override
            public void run() {

                controller.getSelectionGroups();
                final ArrayList<MediaBucket> selected = controller.getSelectionGroups();

                new AlertDialog.Builder((MainActivity) context).setTitle(context.getResources().getString(R.string.details));
                // A null selection skips the dialog but still reaches the mode check below.
                if (selected != null) {
                    final CharSequence[] detailsItems = DetailsUtil.buildDetails(context, selected);
                    if (detailsItems == null) {
                        ((MainActivity) context).getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_PHOTO);
                                photoInfoDialog.show();
                                photoInfoDialog.bindMediaItem(SelectionHelper.getFirstItem(selected));
                            }
                        });

                    } else {
                        ((MainActivity) context).getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_PHOTO);
                                photoInfoDialog.show();
                                photoInfoDialog.bindMediaItem(SelectionHelper.getFirstItem(selected));
                            }
                        });
                    }
                }
                // In mode 1 the selection is reset at once, on the calling thread, while the
                // dialog may still be queued. The posted runnable holds its own reference to the
                // selected list.
                if (controller.getMode() == 1) {
                    controller.resetSelection();
                }
            }
        });
    }

    /**
     * create Details option
     */
    public PopupMenu.MenuItem2 createDetailsOption(final ArrayList<MediaBucket> selected) {
        // Picks the dialog by mode and selection size. Mode 2 shows photo details for the first
        // item. Mode 1 shows photo details only for a single group holding exactly one item. Every
        // other case shows the set summary built by DetailsUtil.buildDetails.
        return new PopupMenu.MenuItem2(context, R.string.details, R.drawable.ic_details, new Runnable() {
            @Override
            public void run() {

                // An empty or null selection only shows the toast string. The handler post
                // followed by runOnUiThread ends on the UI thread either way.
                if (selected == null || selected.isEmpty()) {
                    ((MainActivity) context).getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controller.getChrome().showToast(R.string.toast);
                                }
                            });

                        }
                    });
                } else {
                    // Built once for every non-empty selection, before the mode is checked.
                    final CharSequence[] detailsItems = DetailsUtil.buildDetails(context, selected);
                    if (controller.getMode() == 2) {
                        ((MainActivity) context).getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_PHOTO);
                                photoInfoDialog.show();
                                photoInfoDialog.bindMediaItem(SelectionHelper.getFirstItem(selected));
                            }
                        });


                    } else if (controller.getMode() == 1) {
                        List<MediaBucket> selectionGroups = controller.getSelectionGroups();
                        // Example: in mode 1, one group with 3 items gets the set summary, one
                        // group with 1 item gets that item's photo details, and two groups get the
                        // summary.
                        if (selectionGroups != null && selectionGroups.size() == 1) {
                            // a single item gets the photo details, otherwise the set summary
                            final List<MediaItem> items = selectionGroups.get(0).mediaItems;
                            if (items != null && items.size() == 1) {

                                ((MainActivity) context).getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_PHOTO);
                                        photoInfoDialog.show();
                                        photoInfoDialog.bindMediaItem(items.get(0));
                                    }
                                });
                            } else {

                                ((MainActivity) context).getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_SET);
                                        photoInfoDialog.show();
                                        photoInfoDialog.setSetInfo(detailsItems);
                                    }
                                });
                            }
                        } else {

                            ((MainActivity) context).getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_SET);
                                    photoInfoDialog.show();
                                    photoInfoDialog.setSetInfo(detailsItems);
                                }
                            });
                        }
                    } else {
                        // Modes other than 1 and 2 fall through to the set summary.
                        Log.d("show", "buildDetailsOptins");
                        ((MainActivity) context).getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, PhotoInfoDialog.MODE_SET);
                                photoInfoDialog.show();
                                photoInfoDialog.setSetInfo(detailsItems);
                            }
                        });
                    }
                }


            }
        });

    }

    /**
     * create Copy option
     */
    public PopupMenu.MenuItem2 createCopyOption(final ArrayList<MediaBucket> selected) {

        // Starts PasteActivity on the UI thread with operation 3 and request code 120. The move
        // option uses the same request code and differs only in the operation extra and goMain.
        return new PopupMenu.MenuItem2(context, R.string.copy, R.drawable.icon_copy_selector, new Runnable() {

            @Override
            public void run() {

                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, PasteActivity.class);
                        intent.putExtra("operation", 3);
                        ((MainActivity)context).startActivityForResult(intent, 120);
                    }
                });

            }
        });


    }

    /**
     * create Move option
     */
    public PopupMenu.MenuItem2 createMoveOption(final ArrayList<MediaBucket> selected) {
        return new PopupMenu.MenuItem2(context, R.string.move, R.drawable.icon_move_selector, new Runnable() {
            @Override
            public void run() {
                // This local goMain shadows the field, so moving never changes the value that
                // favorite and unfavorite share. It ends true only for exactly one bucket whose
                // item list is at least the album's item count. An album of 20 with 20 selected
                // gives true, and with 5 selected gives false. A missing set or a null item list
                // also gives false.
                boolean goMain = true;
                if (selected != null && selected.size() == 1) {
                    MediaSet mediaSet = MediaSetManager.getInstance().findMediaSetById(selected.get(0).mediaSet.bucketId);
                    List<MediaItem> bucketItems = selected.get(0).mediaItems;
                    if (mediaSet == null || bucketItems == null || mediaSet.getItemCount() > bucketItems.size()) {
                        goMain = false;
                    }
                } else {
                    goMain = false;
                }
                // Unlike copy, this starts the activity directly, without posting to the UI
                // thread. It carries goMain as an extra alongside operation 4.
                Intent intent = new Intent(context, PasteActivity.class);
                intent.putExtra("operation", 4);
                intent.putExtra("goMain",goMain);
                ((MainActivity)context).startActivityForResult(intent, 120);
            }
        });
    }

    /**
     * create Edit Menu option
     */
    public PopupMenu.MenuItem2 createEditMenuOption() {
        return new PopupMenu.MenuItem2(context, R.string.edit, R.drawable.edit_option, new Runnable() {
            @Override
            public void run() {
                // Only opens the chrome's edit menu; the selection is neither read nor changed.
                controller.getChrome().showEditMenu();
            }
        });
    }

    /**
     * create Trash option
     */
    public PopupMenu.MenuItem2 createTrashOption() {
        // Posts to the UI handler and moves the controller to its last slot.
        return new PopupMenu.MenuItem2(context, R.string.trash, R.drawable.trash, new Runnable() {
            @Override
            public void run() {

                ((MainActivity) context).getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        controller.jumpToLastSlot();
                    }
                });

            }
        });
    }

    /**
     * create layout option
     */
    public PopupMenu.MenuItem2 createLayoutOption() {
        // Does the same as the edit menu item: it shows the chrome's edit menu.
        return new PopupMenu.MenuItem2(context, R.string.layout, R.drawable.view_as, new Runnable() {
            @Override
            public void run() {
                controller.getChrome().showEditMenu();
            }
        });
    }

    /**
     * create Security Settings option
     */
    public PopupMenu.MenuItem2 createSecuritySettingsOption() {
        // Started with plain startActivity, so unlike the settings option, no result returns to
        // MainActivity.
        return new PopupMenu.MenuItem2(context, R.string.security_settings, R.drawable.security_setting, new Runnable() {
            @Override
            public void run() {

                ((MainActivity) context).getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, SecuritySettingActivity.class);
                        ((MainActivity)context).startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * create Edit option
     */
    public PopupMenu.MenuItem2 createEditOption() {
        return new PopupMenu.MenuItem2(context, R.string.edit, R.drawable.icon_edit_selector, new Runnable() {
            @Override
            public void run() {
                MediaItem item = SelectionHelper.getFirstItem(controller.getSelectionGroups());
                if (item == null) {
                    return;
                }
                // The selection is kept in mode 2 and reset in every other mode. The reset happens
                // before the MIME checks, so outside mode 2 a rejected GIF still clears it.
                if (controller.getMode() != 2) {
                    controller.resetSelection();
                }
                String mimeType = item.mimeType;
                if (mimeType == null) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.getChrome().showToast(R.string.media_no_type);
                        }
                    });
                    return;
                }
                if (mimeType.equals("image/gif")) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.getChrome().showToast(R.string.no_gif);
                        }
                    });
                    return;
                }
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.parse("file://" + item.filePath);
                                ActivityNavigator.openEditor(((MainActivity) context), uri, 10086);

                            }
                        };
                        AdHelper.showFeatureInterstitial(((MainActivity) context), true, action);

                    }
                });
            }
        });
    }

    /**
     * create Show On Map option
     */
    public PopupMenu.MenuItem2 createShowOnMapOption() {
        // Resets the selection, then hands the first selected item's latitude and longitude to
        // BitmapUtils.showOnMap on the UI thread. The item is final so the posted runnable can
        // capture it.
        return new PopupMenu.MenuItem2(
                context.getResources().getString(R.string.show_on_map),
                context.getResources().getDrawable(R.drawable.icon_map_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        final MediaItem item = SelectionHelper.getFirstItem(controller.getSelectionGroups());
                        if (item == null) {
                            return;
                        }
                        controller.resetSelection();
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.showOnMap(context, item.latitude, item.longitude);
                            }
                        });
                    }
                });
    }
    /**
     * create rotate left option
     */
    public PopupMenu.MenuItem2 createRotateLeftOption() {
        return new PopupMenu.MenuItem2(context.getResources().getString(R.string.rotate_left), context.getResources().getDrawable(R.drawable.icon_rotate_left_selector), new Runnable() {
            @Override
            public void run() {
                // Negative degrees rotate left and positive degrees rotate right. All three rotate
                // items use the same asynchronous controller call.
                controller.rotateSelectionAsync(-90.0F);
            }
        });
    }

    /**
     * create rotate right option
     */
    public PopupMenu.MenuItem2 createRotateRightOption() {
        return new PopupMenu.MenuItem2(context.getResources().getString(R.string.rotate_right),
                context.getResources().getDrawable(R.drawable.icon_rotate_right_selector),
                new Runnable() {
                    @Override
                    public void run() {
                        controller.rotateSelectionAsync(90.0F);
                    }
                });
    }

    /**
     * create rotate 180 option
     */
    public PopupMenu.MenuItem2 createRotate180Option() {
        return new PopupMenu.MenuItem2(context.getResources().getString(R.string.rotate_180),
                context.getResources().getDrawable(R.drawable.icon_rotate_right_selector),
                new Runnable() {
                    @Override
                    public void run() {

                        // A half turn. This item reuses the rotate-right icon.
                        controller.rotateSelectionAsync(180.0F);

                    }
                });
    }

    /**
     * create Favorite option
     */
    public PopupMenu.MenuItem2 createFavoriteOption(final ArrayList<MediaBucket> selected) {

        // Only a single selected bucket yields items. With several buckets the list stays empty
        // and goMain keeps its current value, but the favorite call still runs.
        return new PopupMenu.MenuItem2(context, R.string.favorite, R.drawable.icon_favourite_selector, new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> list = new ArrayList<>();

                if (selected.size() == 1) {
                    MediaBucket mediaBucket = selected.get(0);
                    if(mediaBucket != null ){
                        MediaSet mediaSet = MediaSetManager.getInstance().findMediaSetById(mediaBucket.mediaSet.bucketId);
                        ArrayList<MediaItem> bucketItems = selected.get(0).mediaItems;
                        // If the set can't be found or the bucket has no item list, goMain is left
                        // as it was.
                        if(mediaSet != null && bucketItems != null){
                            // whether the whole album is selected
                            if(mediaSet.getItemCount() <= bucketItems.size()){
                                // Example: an album of 8 with all 8 selected gives 8 <= 8, so
                                // goMain is true. With 3 selected it is false.
                                goMain = true;
                            }else{
                                goMain = false;
                            }
                        }
                        // A bucket with null items stands for the whole set, so every item of its
                        // media set is added.
                        if (bucketItems != null) {
                            list.addAll(bucketItems);
                        } else {
                            list.addAll(mediaBucket.mediaSet.getItems());
                        }
                    }

                }

                // Each item's original folder is stored under mediaId plus file name, so that
                // unfavorite can move it back there.
                for (MediaItem item : list) {
                    // Items without a filePath get no stored folder, so unfavorite later falls
                    // back to the camera folder for them. Example: /storage/x/Pictures/a.jpg with
                    // mediaId 7 is stored under the key "7a.jpg" with the value
                    // "/storage/x/Pictures".
                    if (item.filePath != null) {
                        File file = new File(item.filePath);
                        FavoritePathStore.putPath(item.mediaId + file.getName(), file.getParent());
                    }
                }

                // Favorites are sent to DCIM/Favorite on primary external storage.
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite";

                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The runnable reads the goMain field when it runs, not when it was
                        // posted.
                        FileOperations.addToFavoriteWithDialog(((MainActivity) context), list, null, path,goMain,true);

                    }
                });

                // goMain is set back to false after runOnUiThread returns, so the next favorite
                // action starts from false unless it sets the field again.
                if(goMain){
                    goMain = false;
                }
            }
        });

    }
}
