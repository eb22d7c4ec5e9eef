/*
 * Drives the controls laid over the GL gallery grid: the top, selection, floating and bottom menu
 * bars, the header and footer, the mode button and the address bar, plus the actions those menu
 * items run on the current selection. The constructor builds the action items once and shares
 * instances between the menu arrays; later calls swap which array a bar shows or attach popup
 * arrays to a bar's last item. The selection actions read groups from the GridScene controller,
 * work out wholeItemsSelected when one album is involved, and hand the work to the controller or
 * FileOperations; the overlay is registered with FileOperations so onRefresh can reset the
 * selection afterwards. setController must run before most methods, since they use the controller
 * directly, and refreshLayout re-derives bar states and the mode button from the controller mode
 * and displayMode. On each frame, onFrame moves viewAlpha toward zoom and, in select mode, counts
 * time until it sets zoom to 0, which clears the menus.
 */
package app.gallery.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prisario.appwall.AppWallManager;
import com.lb.library.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import app.gallery.browser.AddressMenu.AddressItem;
import app.gallery.browser.BottomMenu.BottomMenuItem;
import app.gallery.browser.PopupMenu.MenuItem2;
import app.gallery.media.MediaSetManager;
import app.media.loader.MediaLoader;
import app.media.loader.SelectionHelper;
import app.photoeditor.util.ActivityNavigator;
import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.MediaBucket;
import photo.view.hd.gallery.entity.MediaItem;
import photo.view.hd.gallery.entity.MediaSet;
import photo.view.hd.gallery.tool.AdHelper;
import photo.view.hd.gallery.tool.AppConfig;
import photo.view.hd.gallery.tool.DimenUtils;
import photo.view.hd.gallery.tool.FavoritePathStore;
import photo.view.hd.gallery.tool.FileOperations;
import photo.view.hd.gallery.tool.GalleryMenuFactory;
import photo.view.hd.gallery.tool.MathUtils;
import photo.view.hd.gallery.tool.MiscUtils;
import photo.view.hd.gallery.view.GalleryGLView;

/**
 * A Widget registered with the GL view and the FileOperations refresh listener; it owns every bar
 * and button it lays out in onSizeChanged and registers in onRegister.
 */
public final class BrowserOverlay extends Widget implements FileOperations.RefreshListener {
   /**
    * Alpha applied to the whole view in onDraw; onFrame moves it toward zoom.
    */
   private float viewAlpha;
   /**
    * Set by setSelectMode; while true, with zoom at 1 and outside play mode, onFrame adds time to
    * dragDistance toward setting zoom to 0.
    */
   public boolean selectMode;
   /**
    * Time summed by onFrame from deltaTime in select mode; setZoom(1) sets it back to 0, and once
    * it passes 5 onFrame sets zoom to 0.
    */
   private float dragDistance;
   /**
    * Index text such as "3/20" set by onPhotoSelected; savedTitle holds the item caption, and
    * updateTitle switches currentTitle between the two.
    */
   private String pageTitle;
   private String savedTitle;
   private String currentTitle;
   /**
    * Working list reused by unfavoriteSelected for each group's items; copyItems and copyPaths are
    * parallel, entry i of copyPaths being the folder that entry i of copyItems is copied into.
    */
   private List<MediaItem> selectedItems;
   private List<MediaItem> copyItems;
   private List<String> copyPaths;
   private BaseActivity activity;
   private GridScene controller;
   /**
    * Address bar placed one bar height above the bottom bars; setAddressText fills it with one or
    * two lines.
    */
   private final AddressMenu addressMenu;
   /**
    * Bar built from bottomItems (encrypt, delete, edit, collage, share, more); buildBottomMenu
    * attaches its popup to the last item.
    */
   private final BottomMenu bottomMenu;
   private BottomMenuItem[] bottomItems;
   /**
    * Selection bar at the top: select all, a count label in slot 1 that updateSelectionTitle
    * replaces, and deselect all.
    */
   private final BottomMenu selectMenu;
   /**
    * Bar whose item array is swapped among defaultMenu, albumMenu, restoreMenu, favoriteMenu and
    * shareMenu; showMoreMenu hangs its popup on the last item.
    */
   private final BottomMenu topMenu;
   /**
    * Bar with a single item at the top right; rebuildFloatingMenu attaches the popup to that item.
    */
   private final BottomMenu floatingMenu;
   private BottomMenuItem[] floatingItems;
   /**
    * Mode button at the top right whose icon, size and click action refreshLayout picks from the
    * controller mode.
    */
   private final PressHighlight topBar;
   /**
    * Button that runs appWallTask; refreshLayout and onSizeChanged place it left of topBar.
    */
   private final PressHighlight floatingButton;
   private final PressHighlight scrollIndicator;
   private final PressHighlight scrollThumb;
   private BottomMenuItem[] defaultMenu;
   private BottomMenuItem[] albumMenu;
   private BottomMenuItem[] restoreMenu;
   private BottomMenuItem[] favoriteMenu;
   private BottomMenuItem[] shareMenu;
   private BottomMenuItem encryptItem;
   private BottomMenuItem decryptItem;
   private HeaderView headerView;
   private SceneTicker footerView;
   private AddressItem[] addressItems;
   private final TouchHandler touchHandler;
   private DatePopup infoView;
   private GalleryGLView glView;
   /**
    * Page kind set by refreshLayout from the controller mode: 0 for mode 0, 3 for mode 3, 1 for
    * modes 1, 4 and 5; any other mode leaves the last value. rebuildFloatingMenu picks its option
    * list from it.
    */
   private int pageMode;
   /**
    * True once rebuildFloatingMenu has attached popup items; setMenuReady can also set it.
    */
   private boolean menuReady;
   /**
    * Set when showMoreMenu or buildBottomMenu attaches a popup, cleared by clearMenus.
    */
   private boolean bottomMenuShown;
   /**
    * 1 means play mode, entered by enterPlayMode; refreshLayout and onFrame treat it apart, and
    * resetMenus returns it to 0.
    */
   private int displayMode;
   /**
    * Target for viewAlpha and a switch for the menus: setZoom(0) clears them. Starts at 1.
    */
   private float zoom;
   /**
    * Folder chosen for the current item in unfavoriteSelected's loop; each value is also added to
    * copyPaths.
    */
   private String targetDir;
   private final Runnable appWallTask;
   private final Runnable closeTask;
   private final Runnable gridTask;
   private final Runnable stackTask;
   /**
    * Whether the last single-group action covered every item of its album. It is computed only
    * when exactly one group is selected, so a multi-group action reuses the previous value until
    * onRefresh sets it back to false.
    */
   boolean wholeItemsSelected;
   /**
    * When true, updateSelectionTitle and enterPlayMode show favoriteMenu, which offers unfavorite
    * in place of favorite.
    */
   private boolean favoriteOnly;
   /**
    * Chooses unfavorite over favorite in buildBottomMenu's popup.
    */
   private boolean alternateLayout;
   /**
    * Set by showEditMenu so that rebuildFloatingMenu offers only the slide and group options; the
    * floating item's action clears it after its next rebuild.
    */
   private boolean editMenuPending;
   private boolean footerShown;

   /**
    * Builds the fixed menu items and the arrays that group them. The arrays share item instances,
    * so shareItem, deleteItem and moreItem, for example, appear in several bars as the same
    * objects.
    */
   BrowserOverlay(Context context) {
      this.topBar = new PressHighlight();
      this.floatingButton = new PressHighlight();
      this.scrollIndicator = new PressHighlight();
      this.scrollThumb = new PressHighlight();
      this.defaultMenu = null;
      this.albumMenu = null;
      this.addressItems = null;
      this.shareMenu = null;
      this.favoriteMenu = null;
      this.restoreMenu = null;
      this.touchHandler = new TouchHandler();
      this.glView = null;
      this.pageMode = 0;
      this.menuReady = false;
      this.bottomMenuShown = false;
      this.displayMode = 0;
      // The four tasks are created once and reused as click actions: appWallTask for
      // floatingButton, and closeTask, gridTask and stackTask for topBar, chosen by controller
      // mode in refreshLayout.
      this.appWallTask = new Runnable() {
         public void run() {
            Log.e("jjf", "oooooooo");
            AppWallManager.getInstance().openAppWall(BrowserOverlay.this.activity);
         }
      };
      // closeTask asks the activity for camera permission.
      this.closeTask = new Runnable() {
         public void run() {
            BrowserOverlay.this.activity.requestCameraPermission();
         }
      };
      this.gridTask = new Runnable() {
         public void run() {
            // Switches the controller from mode 3 to mode 1; stackTask switches to mode 3.
            BrowserOverlay.this.controller.setMode(1);
         }
      };
      this.stackTask = new Runnable() {
         public void run() {
            BrowserOverlay.this.controller.setMode(3);
         }
      };
      this.wholeItemsSelected = false;
      this.favoriteOnly = false;
      this.alternateLayout = false;
      this.editMenuPending = false;
      this.zoom = 1.0F;
      
      // Registers this overlay with FileOperations so that its onRefresh can reset the selection
      // and wholeItemsSelected.
      FileOperations.setRefreshListener(this);

      // footerView has no initializer and nothing assigns it before this point, so this branch
      // always runs and creates all three views.
      if (this.footerView == null) {
         this.footerView = new SceneTicker(context);
         this.headerView = new HeaderView(context);
         this.infoView = new DatePopup(context);
      }

      // Initial 32 dp sizes; refreshLayout resizes topBar for each controller mode.
      this.topBar.setSize((float)DimenUtils.dpToPx(32), (float)DimenUtils.dpToPx(32));
      this.floatingButton.setSize((float)DimenUtils.dpToPx(32), (float)DimenUtils.dpToPx(32));
      this.floatingButton.setImages(R.drawable.giftwall, R.drawable.giftwall);
      this.floatingButton.setClickAction(this.appWallTask);
      this.scrollIndicator.setSize((float)DimenUtils.dpToPx(43), (float)DimenUtils.dpToPx(43));
      this.scrollThumb.setSize((float)DimenUtils.dpToPx(43), (float)DimenUtils.dpToPx(43));
      this.topMenu = new BottomMenu(context, this);
      this.topMenu.setSelectMode(false);
      this.addressMenu = new AddressMenu(context, this);
      this.floatingMenu = new BottomMenu(context, this);
      // The floating item has no label. Its action builds the popup first and only then clears
      // editMenuPending, so after showEditMenu the next tap still gets the slide and group
      // options.
      BottomMenuItem.BottomMenuItemBuilder floatingBuilder = new BottomMenuItem.BottomMenuItemBuilder(null);
      floatingBuilder.setNormalIcon(R.drawable.editmenu);
      floatingBuilder.setPressIcon(R.drawable.editmenu);
      floatingBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.rebuildFloatingMenu();
            BrowserOverlay.this.editMenuPending = false;
         }
      });
      this.floatingItems = new BottomMenuItem[]{floatingBuilder.build()};
      this.floatingMenu.setItems(this.floatingItems);

      BottomMenuItem.BottomMenuItemBuilder shareBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.share));
      shareBuilder.setNormalIcon(R.drawable.ic_share);
      shareBuilder.setPressIcon(R.drawable.ic_share);
      shareBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.shareSelected();
         }
      });

      BottomMenuItem shareItem = shareBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder deleteBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.delete));
      deleteBuilder.setNormalIcon(R.drawable.ic_delete);
      deleteBuilder.setPressIcon(R.drawable.ic_delete);
      deleteBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.deleteSelected(false);
         }
      });

      BottomMenuItem deleteItem = deleteBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder restoreBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.main_restore));
      restoreBuilder.setNormalIcon(R.drawable.ic_restore);
      restoreBuilder.setPressIcon(R.drawable.ic_restore);
      restoreBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.restoreSelected();
         }
      });

      BottomMenuItem restoreItem = restoreBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder encryptBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.encrypt));
      encryptBuilder.setNormalIcon(R.drawable.ic_lock);
      encryptBuilder.setPressIcon(R.drawable.ic_lock);
      encryptBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.encryptSelected();
         }
      });

      this.encryptItem = encryptBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder decryptBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.un_encrypt));
      decryptBuilder.setNormalIcon(R.drawable.ic_unlock);
      decryptBuilder.setPressIcon(R.drawable.ic_unlock);
      decryptBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.decryptSelected();
         }
      });

      this.decryptItem = decryptBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder moreBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.more));
      moreBuilder.setNormalIcon(R.drawable.more);
      moreBuilder.setPressIcon(R.drawable.more);
      moreBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.showMoreMenu();
         }
      });

      BottomMenuItem moreItem = moreBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder favoriteBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.favorite));
      favoriteBuilder.setNormalIcon(R.drawable.ic_favorite);
      favoriteBuilder.setPressIcon(R.drawable.ic_favorite);
      favoriteBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.favoriteSelected();
         }
      });

      BottomMenuItem favoriteItem = favoriteBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder unfavoriteBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.un_favorite));
      unfavoriteBuilder.setNormalIcon(R.drawable.ic_unfavorite);
      unfavoriteBuilder.setPressIcon(R.drawable.ic_unfavorite);
      unfavoriteBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.unfavoriteSelected();
         }
      });

      BottomMenuItem unfavoriteItem = unfavoriteBuilder.build();
      // Top bar sets: defaultMenu for ordinary albums, albumMenu with decrypt in place of encrypt
      // and no favorite, and favoriteMenu below with unfavorite in place of favorite.
      this.defaultMenu = new BottomMenuItem[]{this.encryptItem, deleteItem, shareItem, favoriteItem, moreItem};
      this.albumMenu = new BottomMenuItem[]{this.decryptItem, deleteItem, shareItem, moreItem};
      // A second delete item, for restoreMenu, which passes force true to deleteSelected.
      BottomMenuItem.BottomMenuItemBuilder privacyBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.delete));
      privacyBuilder.setNormalIcon(R.drawable.ic_delete);
      privacyBuilder.setPressIcon(R.drawable.ic_delete);
      privacyBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.deleteSelected(true);
         }
      });

      // shareMenu keeps only share and more; showRestoreIfTrashed and enterPlayMode switch the top
      // bar to it.
      this.restoreMenu = new BottomMenuItem[]{privacyBuilder.build(), restoreItem};
      this.shareMenu = new BottomMenuItem[]{shareItem, moreItem};
      this.favoriteMenu = new BottomMenuItem[]{this.encryptItem, deleteItem, shareItem, unfavoriteItem, moreItem};
      this.topMenu.setItems(this.defaultMenu);
      // The address bar starts shown; setAddressText falls back to this when neither text is
      // usable.
      this.showAddressMenu();
      this.selectMenu = new BottomMenu(context, this);
      this.selectMenu.setSelectMode(true);
      // Three slots: select all, a blank placeholder at index 1 that updateSelectionTitle replaces
      // with the count label, and deselect all.
      BottomMenuItem[] selectItems = new BottomMenuItem[]{null, null, null};
      BottomMenuItem.BottomMenuItemBuilder selectAllBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.select_all));
      selectAllBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.controller.selectAllUnlocked();
         }
      });

      selectItems[0] = selectAllBuilder.build();
      selectItems[1] = (new BottomMenuItem.BottomMenuItemBuilder("")).build();
      BottomMenuItem.BottomMenuItemBuilder deselectAllBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.deselect_all));
      deselectAllBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.controller.resetMenus();
         }
      });

      selectItems[2] = deselectAllBuilder.build();
      this.selectMenu.setItems(selectItems);
      this.bottomMenu = new BottomMenu(context, this);
      this.bottomMenu.setSelectMode(false);
      // Nulls at 2, 3 and 5 are filled below with edit, collage and more, giving encrypt, delete,
      // edit, collage, share, more; setBottomMenuForEncryption later sets slot 0.
      this.bottomItems = new BottomMenuItem[]{this.encryptItem, deleteItem, null, null, shareItem, null};
      BottomMenuItem.BottomMenuItemBuilder editBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.edit));
      editBuilder.setNormalIcon(R.drawable.ic_edit);
      editBuilder.setPressIcon(R.drawable.ic_edit);
      editBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.editSelected();
         }
      });

      this.bottomItems[2] = editBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder collageBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.collage));
      collageBuilder.setNormalIcon(R.drawable.ic_puzzle);
      collageBuilder.setPressIcon(R.drawable.ic_puzzle);
      collageBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.makeCollage();
         }
      });

      this.bottomItems[3] = collageBuilder.build();
      BottomMenuItem.BottomMenuItemBuilder moreItemBuilder = new BottomMenuItem.BottomMenuItemBuilder(context.getResources().getString(R.string.more));
      moreItemBuilder.setNormalIcon(R.drawable.more);
      moreItemBuilder.setPressIcon(R.drawable.more);
      moreItemBuilder.setAction(new Runnable() {
         public void run() {
            BrowserOverlay.this.buildBottomMenu();
         }
      });

      this.bottomItems[5] = moreItemBuilder.build();
      this.bottomMenu.setItems(this.bottomItems);
   }

   // Puts all of toInsert in front of the last element of source.
   private static final MenuItem2[] insertBeforeLast(MenuItem2[] source, MenuItem2[] toInsert) {
      // Example: source [edit, setAs] and toInsert [move, copy, details] give [edit, move, copy,
      // details, setAs]. source needs at least one element, since its length minus one is used as
      // a copy length.
      MenuItem2[] result = new MenuItem2[source.length + toInsert.length];
      System.arraycopy(source, 0, result, 0, source.length - 1);
      System.arraycopy(toInsert, 0, result, source.length - 1, toInsert.length);
      System.arraycopy(source, source.length - 1, result, source.length - 1 + toInsert.length, 1);
      return result;
   }

   /**
    * Collects the first item of each selected group's explicit item list, skipping null items,
    * items with no mime type and mp4 videos. It then makes sure the DCIM/Collage folder exists
    * and, on the UI thread, hands the collage work to the feature interstitial as its action.
    */
   private void makeCollage() {
      ArrayList<MediaBucket> selection = this.controller.getSelectionGroups();
      final ArrayList<String> paths = new ArrayList<>();
      final List<MediaItem> items = new ArrayList<>();

      for (final MediaBucket bucket : selection) {
         // A group whose mediaItems is null, meaning a whole album, adds nothing.
         if (bucket.mediaItems != null) {
            ArrayList<MediaItem> collageItem = bucket.mediaItems;

            // Only index 0 of each list is read, so a group adds at most one item.
            for (int j = 0; j < 1; ++j) {
               MediaItem innerMediaItem = collageItem.get(j);
               if (innerMediaItem != null && innerMediaItem.mimeType != null && !innerMediaItem.mimeType.equals("video/mp4")) {
                  paths.add(innerMediaItem.filePath);
                  items.add(innerMediaItem);
               }
            }
         }
      }

      final String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collage/";
      File folderFile = new File(folder);
      if (!folderFile.exists()) {
         folderFile.mkdirs();
      }

      ((MainActivity)this.activity).runOnUiThread(new Runnable() {
         public void run() {
            Runnable action = new Runnable() {
               public void run() {
                  FileOperations.makeCollage((MainActivity) activity, items);
                  ((MainActivity) activity).setLoadingState(true);

               }
            };
            // FileOperations.makeCollage and the loading state are passed to
            // showFeatureInterstitial as its action rather than run here.
            AdHelper.showFeatureInterstitial((MainActivity) activity, true, action);
         }
      });
   }

   /**
    * Works out wholeItemsSelected for a single group, then hands the selection and force to the
    * controller, leaving select mode when the controller is in mode 2. A null or empty selection
    * clears the first top item's popup and posts a toast instead.
    */
   private void deleteSelected(final boolean force) {
      final ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      MediaSet matchedSet = null;
      if (groups != null && !groups.isEmpty()) {
         if (groups.size() > 0) {
            if (groups.size() == 1) {
               if (groups.get(0) != null && groups.get(0).mediaSet != null) {
                  // The album is looked up in MediaSetManager by bucket id so that the test below
                  // uses the album's full item count, not the group's.
                  matchedSet = MediaSetManager.getInstance().findMediaSetById(groups.get(0).mediaSet.bucketId);
               }

               List<MediaItem> chosenItems = groups.get(0).mediaItems;
               if (matchedSet != null && chosenItems != null) {

                  // Example: an album of 10 with 4 chosen gives false; with all 10 chosen, true.
                  // If the album is not found or the group has no explicit list, the flag keeps
                  // its previous value.
                  if (matchedSet.getItemCount() > chosenItems.size()) {

                     wholeItemsSelected = false;

                  } else {
                     wholeItemsSelected = true;
                  }
               }
            }

            // force is true only from restoreMenu's delete item; the regular delete item passes
            // false.
            this.controller.shareItems(wholeItemsSelected, force);

            if (this.controller.getMode() == 2) {
               this.setSelectMode(false);
            }
         }
      } else {
         this.topMenu.getItems()[0].popupItems = null;
         ((MainActivity) this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      }
   }

   /**
    * Gathers a URI for each selected item that has the same media type as the first item met, and
    * starts a SEND or SEND_MULTIPLE intent with them. An empty selection posts a toast.
    */
   private void shareSelected() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      ArrayList<Uri> uris = new ArrayList<>();
      String mime = null;

      if (groups.isEmpty()) {
         ((MainActivity) activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      } else {
         int referenceType = -1;
         int bucketCount = groups.size();

         for (int index = 0; index < bucketCount; index++) {
            MediaBucket bucket = groups.get(index);
            ArrayList<MediaItem> items;
            int count;

            // A group with a non-empty explicit list uses those items; otherwise the whole album's
            // items are used; a group with neither adds nothing.
            if (bucket.mediaItems != null && !bucket.mediaItems.isEmpty()) {
               items = bucket.mediaItems;
               count = items.size();
            } else if (bucket.mediaSet != null) {
               items = bucket.mediaSet.getItems();
               count = bucket.mediaSet.getItemCount();
            } else {
               items = null;
               count = 0;
            }

            for (int i = 0; i < count; i++) {
               MediaItem item = items.get(i);
               // Each visited item gets a content URI string made of the prefix and its media id,
               // even when it is left out below.
               item.contentUri = app.gallery.core.data.media.loader.MediaLoader.IMAGE_URI_PREFIX + item.mediaId;
               // The first item sets the mime type and reference media type for the whole share;
               // if its album has a remote id other than -1, the share becomes plain text.
               if (mime == null) {
                  mime = item.mimeType;
                  referenceType = item.getMediaType();
                  if (item.parentMediaSet != null && item.parentMediaSet.remoteId != -1L) {
                     mime = "text/plain";
                  }
               }

               // Items of a different media type from the first, or with no file path, are left
               // out, so a mixed photo and video selection shares only the first kind met.
               if (referenceType == item.getMediaType() && item.filePath != null) {
                  File file = new File(item.filePath);
                  Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this.activity, this.activity.getString(R.string.file_provider_authorities), file) : Uri.fromFile(file);

                  uris.add(uri);
               }
            }
         }

         if (uris.size() != 0) {
            Intent shareIntent = new Intent();
            if (mime == null) {
               mime = "image/jpeg";
            }

            // A text share joins the URIs into one EXTRA_TEXT, one per line: two URIs give the
            // first, a newline, then the second.
            if (mime.contains("text")) {
               shareIntent.setAction("android.intent.action.SEND");
               shareIntent.setType(mime);
               StringBuilder text = new StringBuilder();
               int shareCount = uris.size();

               for (int i = 0; i < shareCount; i++) {
                  text.append(uris.get(i));
                  if (i != shareCount - 1) {
                     text.append('\n');
                  }
               }

               shareIntent.putExtra("android.intent.extra.TEXT", text.toString());
            } else {
               // One URI goes in SEND as a single stream; two or more go in SEND_MULTIPLE as an
               // ArrayList of streams.
               if (uris.size() == 1) {
                  shareIntent.setAction("android.intent.action.SEND");
                  shareIntent.putExtra("android.intent.extra.STREAM", uris.get(0));
               } else {
                  shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
                  shareIntent.putExtra("android.intent.extra.STREAM", uris);
               }

               shareIntent.setType(mime);
            }

            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
            // content URIs.
            shareIntent.addFlags(1);

            // After a successful start the selection is cleared unless the controller is in mode
            // 2; if starting throws, a long toast is posted and the selection stays.
            try {
               this.activity.startActivity(shareIntent);
               if (this.controller.getMode() != 2) {
                  this.controller.resetSelection();
               }
            } catch (Exception e) {
               ((MainActivity) activity).getUiHandler().post(new Runnable() {
                  public void run() {
                     Toast.makeText(BrowserOverlay.this.activity, BrowserOverlay.this.activity.getResources().getString(R.string.no_app_response), 1).show();

                  }
               });

               e.printStackTrace();
            }
         }
      }

   }

   /**
    * Builds the option list for the floating bar's popup from pageMode, whether the controller
    * needs a return, and privacy mode, then marks the menu ready.
    */
   private void rebuildFloatingMenu() {
      GalleryMenuFactory menuFactory = new GalleryMenuFactory(this.controller, this.activity);
      MenuItem2[] items;
      if (!this.editMenuPending) {
         MenuItem2 editOption = menuFactory.createEditMenuOption();
         MenuItem2 collageOption = menuFactory.createCollageOption();
         MenuItem2 layoutOption = menuFactory.createLayoutOption();
         // The new-album option gets the feed's media sets, or null when there is no controller or
         // feed.
         MenuItem2 newAlbumOption = menuFactory.createNewAlbumOption(this.controller != null && this.controller.getFeed() != null ? this.controller.getFeed().getMediaSets() : null);
         MenuItem2 privacyOption = menuFactory.createPrivacyOption();
         MenuItem2 trashOption = menuFactory.createTrashOption();
         MenuItem2 excludeAlbumOption = menuFactory.createExcludeAlbumOption();
         MenuItem2 settingsOption = menuFactory.createSettingsOption(this.controller != null && this.controller.isReturnNeeded());
         MenuItem2[] baseMenu = new MenuItem2[]{editOption};
         // When the controller needs a return, the base list starts empty instead of holding the
         // edit option.
         if (this.controller.isReturnNeeded()) {
            baseMenu = new MenuItem2[0];
         }

         // Page 0 order: search, edit, collage, new album, exclude album, privacy, trash unless
         // AppConfig.hideTrash, then settings.
         if (this.pageMode == 0) {
            MenuItem2 searchOption = menuFactory.createSearchOption();
            // the album page always lists the edit option
            baseMenu = concatItems(new MenuItem2[]{editOption}, new MenuItem2[]{collageOption});
            baseMenu = concatItems(baseMenu, new MenuItem2[]{newAlbumOption});
            baseMenu = concatItems(baseMenu, new MenuItem2[]{excludeAlbumOption});
            baseMenu = concatItems(baseMenu, new MenuItem2[]{privacyOption});
            if (!AppConfig.hideTrash) {
               baseMenu = concatItems(baseMenu, new MenuItem2[]{trashOption});
            }

            baseMenu = concatItems(baseMenu, new MenuItem2[]{settingsOption});
            baseMenu = concatItems(new MenuItem2[]{searchOption}, baseMenu);
         } else if (this.pageMode == 1 || this.pageMode == 3) {
            if (!this.controller.isReturnNeeded()) {
               baseMenu = concatItems(baseMenu, new MenuItem2[]{layoutOption});
            }

            if (this.controller.isPrivacyMode()) {
               MenuItem2 privacySettings = menuFactory.createSecuritySettingsOption();
               baseMenu = concatItems(baseMenu, new MenuItem2[]{privacySettings});
               baseMenu = concatItems(baseMenu, new MenuItem2[]{settingsOption});
            } else {
               baseMenu = concatItems(baseMenu, new MenuItem2[]{settingsOption});
            }
         }

         items = baseMenu;
      } else {
         // While editMenuPending is set, only the slide and group options are offered.
         items = new MenuItem2[]{menuFactory.createSlideOption(), menuFactory.createGroupOption()};
      }

      // The popup hangs on the floating bar's last item, which is its only item.
      int lastIndex = this.floatingMenu.getItems().length - 1;
      this.floatingMenu.getItems()[lastIndex].popupItems = items;
      this.menuReady = true;
   }

   /**
    * Clears all menu items, then re-derives bar states from the controller mode (2 is selection)
    * and displayMode (1 is play), and picks the mode button's icon, size, click action and
    * position. With no controller it returns at once.
    */
   private void refreshLayout() {
      if (this.controller == null) {
         return;
      }

      this.clearMenus();
      int controllerMode = this.controller.getMode();
      boolean playModeActive = this.displayMode == 1;
      boolean isSelectionMode = controllerMode == 2;
      boolean normalOrStack = controllerMode == 0 || controllerMode == 3;
      boolean gridOrList = controllerMode == 5 || controllerMode == 4;
      // The selection bar is selected outside play mode or in selection; the bottom bar is
      // selected outside selection or in play mode; the address bar is hidden in selection.
      this.selectMenu.setSelected(!playModeActive || isSelectionMode);
      this.topMenu.setSelected(!playModeActive);
      this.bottomMenu.setSelected(!isSelectionMode || playModeActive);
      this.addressMenu.setVisible(!isSelectionMode);
      // The scroll indicator and thumb follow the bottom bar's state.
      this.scrollIndicator.setSelected(this.bottomMenu.isSelected());
      this.scrollThumb.setSelected(this.bottomMenu.isSelected());
      this.footerView.setSelected(isSelectionMode || playModeActive || normalOrStack || gridOrList);
      this.headerView.setSelected(playModeActive || this.controller.isHidden() || this.controller.isPaused());
      this.topBar.setSelected(playModeActive || isSelectionMode || this.controller.isHidden() || this.controller.isPaused());
      this.floatingButton.setSelected(playModeActive || isSelectionMode || this.controller.isHidden() || this.controller.isPaused());
      this.floatingButton.setSelected(true);
      this.floatingMenu.setSelected(playModeActive || isSelectionMode || this.controller.isReturnNeeded() || this.controller.isHidden() || this.controller.isPaused());
      this.updateMenuSizes();
      PressHighlight topMenuHighlight = this.topBar;
      int topWidth;
      int topHeight;
      int buttonImageNormal = 0;
      Runnable newAction;
      int buttonImagePressed;
      switch(controllerMode) {
      // Mode 0: camera icon, 32 by 32 dp, whose click runs closeTask; the app wall is hidden only
      // when not in play mode or selection and the controller is neither hidden nor paused.
      case 0:
         buttonImagePressed = R.drawable.ic_camera_pressed;
         newAction = this.closeTask;
         topWidth = DimenUtils.dpToPx(32);
         topHeight = DimenUtils.dpToPx(32);
         this.pageMode = 0;
         // Final copies so the runnable can read the flags later on the UI thread.
         final boolean playModeCopy = playModeActive;
         final boolean selectionCopy = isSelectionMode;
         ((MainActivity)this.activity).runOnUiThread(new Runnable() {
            public void run() {
               if (!playModeCopy && !selectionCopy && !BrowserOverlay.this.controller.isHidden() && !BrowserOverlay.this.controller.isPaused()) {
                  ((MainActivity)BrowserOverlay.this.activity).setAppWallVisible(false);
               } else {
                  ((MainActivity)BrowserOverlay.this.activity).setAppWallVisible(true);
               }

            }
         });
         buttonImageNormal = R.drawable.ic_camera;
         break;
      // Mode 3 gets the grid icon at 100 by 94 dp and switches to mode 1; modes 1, 4 and 5 get the
      // stack icon at 100 by 49 dp and switch to mode 3. Both show the app wall.
      case 3:
         newAction = this.gridTask;
         topWidth = DimenUtils.dpToPx(100);
         topHeight = DimenUtils.dpToPx(94);
         this.floatingButton.setSelected(true);
         this.pageMode = 3;
         ((MainActivity)this.activity).runOnUiThread(new Runnable() {
            public void run() {
               ((MainActivity)BrowserOverlay.this.activity).setAppWallVisible(true);
            }
         });
         buttonImageNormal = R.drawable.mode_grid;
         buttonImagePressed = R.drawable.mode_grid;
         break;
      case 1:
      case 4:
      case 5:
         newAction = this.stackTask;
         this.pageMode = 1;
         topWidth = DimenUtils.dpToPx(100);
         topHeight = DimenUtils.dpToPx(49);
         this.floatingButton.setSelected(true);
         ((MainActivity)this.activity).runOnUiThread(new Runnable() {
            public void run() {
               ((MainActivity)BrowserOverlay.this.activity).setAppWallVisible(true);
            }
         });
         buttonImageNormal = R.drawable.mode_stack;
         buttonImagePressed = R.drawable.mode_stack;
         break;
      // Any other mode leaves pageMode unchanged and gives the button no images and no action.
      default:
         topWidth = DimenUtils.dpToPx(32);
         topHeight = DimenUtils.dpToPx(32);
         newAction = null;
         buttonImagePressed = 0;
      }

      topMenuHighlight.setSize((float)topWidth, (float)topHeight);
      // The button's right edge sits 44 dp in from the overlay's right edge. Example with
      // dpToPx(1) = 3 and width 1080: topWidth 300 gives x = 1080 - 300 - 120 - 12 = 648, and y =
      // 33.
      topMenuHighlight.setPosition(this.width - (float)topWidth - (float)DimenUtils.dpToPx(40) - (float)DimenUtils.dpToPx(4), (float)DimenUtils.dpToPx(11));
      topMenuHighlight.setImages(buttonImageNormal, buttonImagePressed);
      topMenuHighlight.setClickAction(newAction);
      if (this.pageMode == 1 || this.pageMode == 3) {
         topMenuHighlight.setSelected(true);
      }

      // floatingButton goes left of topBar using topBar's new width: both widths plus 62 dp in
      // from the right edge.
      this.floatingButton.setPosition(this.width - this.floatingButton.getWidth() - this.topBar.getWidth() - (float)DimenUtils.dpToPx(38) - (float)DimenUtils.dpToPx(24), (float)DimenUtils.dpToPx(8));
      this.floatingButton.setSelected(true);
   }

   /**
    * Opens the photo editor for the first selected item after the feature interstitial, refusing
    * videos (media type 3) and GIFs with a toast. Outside mode 2 the selection is reset before
    * these checks, so a refused item is deselected as well.
    */
   private void editSelected() {
      final MediaItem item = SelectionHelper.getFirstItem(this.controller.getSelectionGroups());
      if (item == null) {
         return;
      }

      if (this.controller.getMode() != 2) {
         this.controller.resetSelection();
      }

      // Videos cannot be edited
      if (item.getMediaType() == 3) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               showToast(R.string.no_video);
            }
         });

         return;
      }
      // Check GIF
      if (item.mimeType != null && item.mimeType.equals("image/gif")) {
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               showToast(R.string.no_gif);
            }
         });

         return;
      }

      this.activity.runOnUiThread(new Runnable() {
         public void run() {
            Runnable action = new Runnable() {
               public void run() {
                  String imageUrl = "file://" + item.filePath;
                  Uri imageUri = Uri.parse(imageUrl);
                  ActivityNavigator.openEditor(BrowserOverlay.this.activity, imageUri, 0);
               }
            };

            AdHelper.showFeatureInterstitial((MainActivity) BrowserOverlay.this.activity, true, action);
         }
      });
   }

   /**
    * Records each selected item's original folder, then copies the items into DCIM/Favorite with a
    * dialog, passing wholeItemsSelected. An empty or null selection posts a toast.
    */
   private void favoriteSelected() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      final List<MediaItem> items = new ArrayList<>();
      if (groups != null && !groups.isEmpty()) {
         if (groups.size() == 1) {
            MediaSet firstSet = groups.get(0).mediaSet;
            List<MediaItem> firstItems = groups.get(0).mediaItems;
            if (firstSet != null && firstItems != null) {
               MediaSet matchedSet = MediaSetManager.getInstance().findMediaSetById(firstSet.bucketId);
               // Same whole-album test as deleteSelected.
               if (matchedSet.getItemCount() > firstItems.size()) {
                  this.wholeItemsSelected = false;
               } else {
                  this.wholeItemsSelected = true;
               }
            }
         }

         // A group with no explicit list adds the whole album.
         for (MediaBucket bucket : groups) {
            List<MediaItem> mediaItems = bucket.mediaItems;
            if (mediaItems == null) {
               List<MediaItem> bucketItems = bucket.mediaSet.getItems();
               items.addAll(bucketItems);

               for (int i = 0; i < bucketItems.size(); i++) {
                  if (bucketItems.get(i).filePath != null) {
                     File file = new File(bucketItems.get(i).filePath);
                     // The key is media id followed by file name, for example 42 and IMG_1.jpg
                     // give 42IMG_1.jpg; unfavoriteSelected reads the same key to copy the item
                     // back.
                     FavoritePathStore.putPath(bucketItems.get(i).mediaId + file.getName(), file.getParent());
                  }
               }
            } else {
               items.addAll(mediaItems);

               for (int i = 0; i < mediaItems.size(); i++) {
                  if (mediaItems.get(i).filePath != null) {
                     File file = new File(mediaItems.get(i).filePath);
                     FavoritePathStore.putPath(mediaItems.get(i).mediaId + file.getName(), file.getParent());
                  }
               }
            }
         }

         List<MediaSet> allSets = this.controller.getFeed().getMediaSets();
         // Ends with setActive(true) when any set is named Favorite, since the loop stops there;
         // before that, each pass sets false. An empty list calls neither.
         for (MediaSet mediaSet : allSets) {
            String albumName = mediaSet.name;
            if (albumName != null && albumName.equals("Favorite")) {
               this.controller.getFeed().setActive(true);
               break;
            }

            this.controller.getFeed().setActive(false);
         }

         // The copy starts on the UI thread; wholeItemsSelected is read when the runnable runs.
         final String destinationFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Favorite";
         this.activity.runOnUiThread(new Runnable() {
            public void run() {
               FileOperations.startCopyWithDialog(BrowserOverlay.this.activity, items, null, destinationFolder, BrowserOverlay.this.wholeItemsSelected, true);
            }
         });
      } else {
         ((MainActivity) this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      }
   }

   /**
    * Passes wholeItemsSelected to the controller's processSelection and leaves select mode in mode
    * 2. An empty selection only clears the first top item's popup and shows no toast.
    */
   private void encryptSelected() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (groups.isEmpty()) {
         this.topMenu.getItems()[0].popupItems = null;
      } else if (groups.size() > 0) {
         if (groups.size() == 1) {
            MediaBucket group = groups.get(0);
            List<MediaItem> mediaItems = group.mediaItems;
            if (group.mediaSet != null && mediaItems != null) {
               MediaSet matchedSet = MediaSetManager.getInstance().findMediaSetById(group.mediaSet.bucketId);
               if (matchedSet.getItemCount() > mediaItems.size()) {
                  this.wholeItemsSelected = false;
               } else {
                  this.wholeItemsSelected = true;
               }
            }
         }

         this.controller.processSelection(this.wholeItemsSelected);
         if (this.controller.getMode() == 2) {
            this.setSelectMode(false);
         }
      }

   }

   /**
    * Builds the popup for the top bar's last item from what the selection holds: one or several
    * groups, a remote album, a single item, a GIF or a video. An empty selection clears that popup
    * and posts a toast.
    */
   private void showMoreMenu() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (groups.isEmpty()) {
         int lastIndex = this.topMenu.getItems().length - 1;
         this.topMenu.getItems()[lastIndex].popupItems = null;
         ((MainActivity) this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      } else {
         boolean multipleGroups = false;
         int groupCount = groups.size();
         if (groupCount > 1) {
            multipleGroups = true;
         }

         boolean isRemote = false;
         boolean mixedTypes = false;
         boolean singleItem = false;
         boolean hasVideo = false;
         boolean hasGif = false;
         int referenceType;
         if (groupCount == 1) {
            MediaBucket group = groups.get(0);
            MediaSet mediaSet = group.mediaSet;
            // A single group with no album returns without building a popup.
            if (mediaSet == null) {
               return;
            }

            // A remote id other than -1 drops rotation and offers set-as-wallpaper in place of
            // edit and set-as.
            isRemote = mediaSet.remoteId != -1L;
            List<MediaItem> mediaItems = group.mediaItems;
            if (mediaItems != null && mediaItems.size() != 0) {
               List<MediaItem> items = group.mediaItems;
               int itemCount = items.size();
               referenceType = items.get(0).getMediaType();
               if (itemCount == 1) {
                  singleItem = true;
                  // A single item counts as a GIF by mime type or by MiscUtils.isGifFile on its
                  // path.
                  if (items.get(0).mimeType != null && items.get(0).mimeType.equals("image/gif") || MiscUtils.isGifFile(items.get(0).filePath)) {
                     hasGif = true;
                  }
               } else {
                  for (int i = 1; i < itemCount; i++) {
                     if (items.get(0).getMediaType() != referenceType) {
                        mixedTypes = true;
                        break;
                     }
                  }

                  // hasVideo is set when any item of a multi-item selection is not an image.
                  for (int i = 0; i < itemCount; i++) {
                     if (!items.get(i).isImage()) {
                        hasVideo = true;
                        break;
                     }
                  }
               }
            } else {
               // A single group with no explicit items is a whole album; it is treated as mixed,
               // so only the base options appear.
               mixedTypes = true;
               referenceType = 1;
            }
         } else {
            // With several groups referenceType is 1, but multipleGroups keeps the popup to the
            // base options.
            referenceType = 1;
         }

         GalleryMenuFactory menuFactory = new GalleryMenuFactory(this.controller, this.activity);
         // Base options are move, copy and details; privacy mode keeps only details.
         MenuItem2[] moreItems = new MenuItem2[]{menuFactory.createMoveOption(groups), menuFactory.createCopyOption(groups), menuFactory.createDetailsOption(groups)};
         if (this.controller.isPrivacyMode()) {
            moreItems = new MenuItem2[]{menuFactory.createDetailsOption(groups)};
         }

         MenuItem2[] showOnMapItem = new MenuItem2[]{menuFactory.createShowOnMapOption()};
         MenuItem2[] rotateItems = !isRemote && !hasVideo ? new MenuItem2[]{menuFactory.createRotateLeftOption(), menuFactory.createRotateRightOption(), menuFactory.createRotate180Option()} : new MenuItem2[0];
         MenuItem2[] singleItemOptions = isRemote ? new MenuItem2[]{menuFactory.createSetAsWallpaperOption()} : new MenuItem2[]{menuFactory.createEditOption(), menuFactory.createSetAsOption()};
         // Example, one local JPEG with coordinates: move, copy, details plus show on map;
         // insertBeforeLast with edit and set-as gives edit, move, copy, details, map, set-as; the
         // three rotations follow, nine options in all.
         if (!multipleGroups && !mixedTypes) {
            if (!singleItem) {
               if (referenceType == 1) {
                  moreItems = concatPackItems(moreItems, rotateItems);
               }
            } else {
               MediaItem firstItem = SelectionHelper.getFirstItem(groups);
               // A latitude or longitude of exactly 0.0 counts as no location.
               if (firstItem.latitude != 0.0D && firstItem.longitude != 0.0D) {
                  moreItems = concatPackItems(moreItems, showOnMapItem);
               }

               if (referenceType == 1) {
                  if (!hasGif) {
                     moreItems = insertBeforeLast(singleItemOptions, moreItems);
                  }

                  moreItems = concatPackItems(moreItems, rotateItems);
               }
            }
         }

         // The popup hangs on the top bar's last item, and bottomMenuShown records that a popup is
         // attached.
         int menuIndex = this.topMenu.getItems().length - 1;
         this.topMenu.getItems()[menuIndex].popupItems = moreItems;
         this.bottomMenuShown = true;
      }
   }

   /**
    * Passes wholeItemsSelected to the controller's trashSelection and leaves select mode in mode
    * 2; an empty selection clears the first top item's popup and posts a toast.
    */
   private void restoreSelected() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (groups.isEmpty()) {
         this.topMenu.getItems()[0].popupItems = null;
         ((MainActivity) this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      } else if (groups.size() > 0) {
         if (groups.size() == 1) {
            MediaSet mediaSet = MediaSetManager.getInstance().findMediaSetById(groups.get(0).mediaSet.bucketId);
            List<MediaItem> selectedItems = groups.get(0).mediaItems;
            if (mediaSet != null && selectedItems != null) {
               if (mediaSet.getItemCount() > selectedItems.size()) {
                  this.wholeItemsSelected = false;
               } else {
                  this.wholeItemsSelected = true;
               }
            }
         }

         this.controller.trashSelection(this.wholeItemsSelected);
         if (this.controller.getMode() == 2) {
            this.setSelectMode(false);
         }
      }

   }

   /**
    * Builds the popup for the bottom bar's more item, then toggles the selection of the current
    * index and leaves select mode in mode 2. An empty selection posts a toast.
    */
   private void buildBottomMenu() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (groups.isEmpty()) {
         ((MainActivity) this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      } else {
         boolean hasVideo = false;

         MenuItem2[] options;
         int i;
         // Stops at the first video (media type 3) found across groups, reading each explicit list
         // or, when absent, the whole album.
         for (i = 0; i < groups.size(); ++i) {
            MediaBucket bucket = groups.get(i);
            if (bucket != null && bucket.mediaSet != null && bucket.mediaItems != null) {
               List<MediaItem> mediaItems = bucket.mediaItems;
               Iterator item = mediaItems.iterator();

               while (item.hasNext()) {
                  MediaItem mediaItem = (MediaItem)item.next();
                  if (mediaItem.getMediaType() == 3) {
                     hasVideo = true;
                     break;
                  }
               }

               if (hasVideo) {
                  break;
               }
            } else if (bucket != null && bucket.mediaSet != null && bucket.mediaItems == null) {
               List<MediaItem> mediaSetItems = bucket.mediaSet.getItems();
               Iterator item = mediaSetItems.iterator();

               while (item.hasNext()) {
                  MediaItem mediaItem = (MediaItem)item.next();
                  if (mediaItem.getMediaType() == 3) {
                     hasVideo = true;
                     break;
                  }
               }

               if (hasVideo) {
                  break;
               }
            }
         }

         GalleryMenuFactory menuFactory = new GalleryMenuFactory(this.controller, this.activity);
         // Option counts: 9 with no video outside privacy, 6 with no video in privacy, 6 with a
         // video outside privacy, 3 with a video in privacy. A video drops the rotations; privacy
         // drops move, copy and favorite.
         if (!hasVideo) {
            if (this.controller.isPrivacyMode()) {
               // If zoom is not 1, a tap on slideshow only sets zoom back to 1; a tap at zoom 1
               // starts the slideshow.
               options = new MenuItem2[]{new MenuItem2(this.activity, R.string.slideshow, R.drawable.icon_slideshow_selector, new Runnable() {
                  public void run() {
                     if (BrowserOverlay.this.getZoom() == 1.0F) {
                        BrowserOverlay.this.controller.startSlideshow();
                     } else {
                        BrowserOverlay.this.setZoom(1.0F);
                     }

                  }
               }), menuFactory.createSetAsOption(), menuFactory.createInfoOption(), menuFactory.createRotateLeftOption(), menuFactory.createRotateRightOption(), menuFactory.createRotate180Option()};
            } else {
               options = new MenuItem2[]{new MenuItem2(this.activity, R.string.slideshow, R.drawable.icon_slideshow_selector, new Runnable() {
                  public void run() {
                     if (BrowserOverlay.this.getZoom() == 1.0F) {
                        BrowserOverlay.this.controller.startSlideshow();
                     } else {
                        BrowserOverlay.this.setZoom(1.0F);
                     }

                  }
               }), menuFactory.createMoveOption(groups), menuFactory.createCopyOption(groups), this.alternateLayout ? menuFactory.createUnfavoriteOption(groups) : menuFactory.createFavoriteOption(groups), menuFactory.createSetAsOption(), menuFactory.createInfoOption(), menuFactory.createRotateLeftOption(), menuFactory.createRotateRightOption(), menuFactory.createRotate180Option()};
            }
         } else if (this.controller.isPrivacyMode()) {
            options = new MenuItem2[]{new MenuItem2(this.activity, R.string.slideshow, R.drawable.icon_slideshow_selector, new Runnable() {
               public void run() {
                  if (BrowserOverlay.this.getZoom() == 1.0F) {
                     BrowserOverlay.this.controller.startSlideshow();
                  } else {
                     BrowserOverlay.this.setZoom(1.0F);
                  }

               }
            }), menuFactory.createSetAsOption(), menuFactory.createInfoOption()};
         } else {
            options = new MenuItem2[]{new MenuItem2(this.activity, R.string.slideshow, R.drawable.icon_slideshow_selector, new Runnable() {
               public void run() {
                  if (BrowserOverlay.this.getZoom() == 1.0F) {
                     BrowserOverlay.this.controller.startSlideshow();
                  } else {
                     BrowserOverlay.this.setZoom(1.0F);
                  }

               }
            }), menuFactory.createMoveOption(groups), menuFactory.createCopyOption(groups), this.alternateLayout ? menuFactory.createUnfavoriteOption(groups) : menuFactory.createFavoriteOption(groups), menuFactory.createSetAsOption(), menuFactory.createInfoOption()};
         }

         i = this.bottomMenu.getItems().length - 1;
         this.bottomMenu.getItems()[i].popupItems = options;
         // -1 from getSelectedIndex means none, so the touched index is used; that index is then
         // toggled through the controller.
         int selectedIcon = this.controller.getInputProcessor().getSelectedIndex();
         if (selectedIcon == -1) {
            selectedIcon = this.controller.getInputProcessor().getTouchIndex();
         }

         this.controller.toggleSelection(selectedIcon, false, true);
         this.bottomMenuShown = true;
         if (this.controller.getMode() == 2) {
            this.setSelectMode(false);
         }

      }
   }

   /**
    * Copies each selected item back to the folder favoriteSelected recorded for it, or to
    * DCIM/Camera when none is stored, then resets the selection. An empty selection posts a toast.
    */
   private void unfavoriteSelected() {
      this.copyItems = new ArrayList<>();
      this.copyPaths = new ArrayList<>();
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (groups.isEmpty()) {
         ((MainActivity) this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
         return;
      }

      if (groups.size() == 1) {
         MediaSet mediaSet = groups.get(0).mediaSet;
         List<MediaItem> mediaItems = groups.get(0).mediaItems;
         if (mediaSet != null && mediaItems != null) {
            MediaSet matchedSet = MediaSetManager.getInstance().findMediaSetById(mediaSet.bucketId);
            if (matchedSet.getItemCount() > mediaItems.size()) {
               this.wholeItemsSelected = false;
            } else {
               this.wholeItemsSelected = true;
            }
         }
      }

      for (MediaBucket group : groups) {
         this.selectedItems = group.mediaItems;
         if (this.selectedItems == null) {
            this.selectedItems = group.mediaSet.getItems();
         }

         for (int i = 0; i < this.selectedItems.size(); ++i) {
            // A null path becomes an empty file name, so the key is the media id alone.
            File file = new File(this.selectedItems.get(i).filePath == null ? "" : this.selectedItems.get(i).filePath);
            // The key must match favoriteSelected's. A stored folder that no longer exists is
            // created first; with no stored folder the item goes to DCIM/Camera.
            this.targetDir = FavoritePathStore.getPath(this.selectedItems.get(i).mediaId + file.getName(), "");
            if (this.targetDir != null && !this.targetDir.equals("")) {
               File destinationDir = new File(this.targetDir);
               if (!destinationDir.exists()) {
                  destinationDir.mkdirs();
               }
            } else {
               this.targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
            }

            this.copyPaths.add(this.targetDir);
            this.copyItems.add(this.selectedItems.get(i));
            this.controller.getFeed().isSetupDone();
            // The feed is marked as not set up once for each item.
            this.controller.getFeed().setSetupDone(false);
         }
      }

      // The copy starts on the UI thread with the copyItems and copyPaths fields, while
      // resetSelection below runs without waiting for it.
      this.activity.runOnUiThread(new Runnable() {
         public void run() {
            FileOperations.startIndividualCopy(BrowserOverlay.this.activity, BrowserOverlay.this.copyItems, null, BrowserOverlay.this.copyPaths, BrowserOverlay.this.wholeItemsSelected, true);
         }
      });
      this.controller.resetSelection();
   }

   /**
    * Same shape as restoreSelected, but hands wholeItemsSelected to the controller's
    * shareSelection.
    */
   private void decryptSelected() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (groups.isEmpty()) {
         this.topMenu.getItems()[0].popupItems = null;
         ((MainActivity)this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.toast);
            }
         });
      } else if (groups.size() > 0) {
         if (groups.size() == 1) {
            MediaSet mediaSet = MediaSetManager.getInstance().findMediaSetById(groups.get(0).mediaSet.bucketId);
            List<MediaItem> selectedItems = groups.get(0).mediaItems;
            if (mediaSet != null && selectedItems != null) {
               if (mediaSet.getItemCount() > selectedItems.size()) {
                  this.wholeItemsSelected = false;
               } else {
                  this.wholeItemsSelected = true;
               }
            }
         }

         this.controller.shareSelection(this.wholeItemsSelected);
         if (this.controller.getMode() == 2) {
            this.setSelectMode(false);
         }
      }

   }

   /**
    * Returns a new array of itemsA followed by itemsB: [a] and [b, c] give [a, b, c].
    * rebuildFloatingMenu grows its list with it one option at a time.
    */
   private static final MenuItem2[] concatItems(MenuItem2[] itemsA, MenuItem2[] itemsB) {
      MenuItem2[] result = new MenuItem2[itemsA.length + itemsB.length];
      System.arraycopy(itemsA, 0, result, 0, itemsA.length);
      System.arraycopy(itemsB, 0, result, itemsA.length, itemsB.length);
      return result;
   }

   /**
    * Header width is the overlay width less 32 dp in mode 2 or 120 dp otherwise; in landscape
    * (orientation 2) mode 2 takes 100 dp. Example with dpToPx(1) = 3 and width 1080, portrait mode
    * 2: 1080 - 96 = 984.
    */
   private void updateMenuSizes() {
      float headerGap = this.width - (this.controller.getMode() == 2 ? (float)DimenUtils.dpToPx(32) : (float)DimenUtils.dpToPx(120));
      if (this.activity.getResources().getConfiguration().orientation == 2) {
         headerGap = this.width - (this.controller.getMode() == 2 ? (float)DimenUtils.dpToPx(100) : (float)DimenUtils.dpToPx(120));
      }

      this.headerView.setSize(headerGap, (float)DimenUtils.dpToPx(40));
      this.headerView.refreshLayout();
   }

   /**
    * Same concatenation as concatItems; showMoreMenu uses this one.
    */
   private static final MenuItem2[] concatPackItems(MenuItem2[] itemsA, MenuItem2[] itemsB) {
      MenuItem2[] result = new MenuItem2[itemsA.length + itemsB.length];
      System.arraycopy(itemsA, 0, result, 0, itemsA.length);
      System.arraycopy(itemsB, 0, result, itemsA.length, itemsB.length);
      return result;
   }

   /**
    * Sets the scroll indicator and thumb together; refreshLayout otherwise ties them to the bottom
    * bar.
    */
   public void setSelectionEnabled(boolean enabled) {
      this.scrollIndicator.setSelected(enabled);
      this.scrollThumb.setSelected(enabled);
   }

   /**
    * Lets callers elsewhere run the encrypt action on the current selection.
    */
   public void encryptFromOutside() {
      this.encryptSelected();
   }

   public void refreshMenus() {
      this.refreshLayout();
   }

   /**
    * Resets touch tracking and binds the footer and date popup to the current activity again,
    * reloading the popup's labels.
    */
   void releaseResources() {
      this.touchHandler.reset();
      this.footerView.setActivity(this.activity);
      this.infoView.loadLabels(this.activity);
   }

   /**
    * Requests a GL render only when zoom changes and a view is registered; zoom 1 restarts
    * onFrame's select-mode timer, and zoom 0 clears all menus.
    */
   public void setZoom(float zoom) {
      float lastZoom = this.zoom;
      this.zoom = zoom;
      if (lastZoom != zoom && this.glView != null) {
         this.glView.requestRender();
      }

      if (zoom == 1.0F) {
         this.dragDistance = 0.0F;
      }

      if (zoom == 0.0F) {
         this.clearMenus();
      }

   }

   /**
    * Rebinds the footer and date popup only when a different activity object arrives.
    */
   public void setActivity(BaseActivity activity) {
      if (this.activity != activity) {
         this.activity = activity;
         this.footerView.setActivity(activity);
         this.infoView.loadLabels(activity);
      }

   }

   public void onItemChanged(MediaLoader loader, int itemIndex, boolean loadingNeeded) {
      this.footerView.onItemChanged(loader, itemIndex, loadingNeeded);
      this.infoView.setData(loader, itemIndex, loadingNeeded);
   }

   /**
    * Must come before the selection actions and most other calls, which use the controller
    * directly; it also points the footer's listener at the controller and lays out the bars.
    */
   public void setController(GridScene controller) {
      this.controller = controller;
      this.footerView.setListener(controller);
      this.refreshLayout();
   }

   public void setBottomMenuShown(boolean shown) {
      this.bottomMenuShown = shown;
   }

   public void setMenuReady(boolean ready) {
      this.menuReady = ready;
   }

   /**
    * Shows primary, secondary or both, primary first. Null or empty text counts as absent, and so
    * does the placeholder text checked for the secondary. When both are absent the bar is only
    * shown again and keeps its previous items.
    */
   public void setAddressText(String primary, String secondary) {
      AddressItem primaryItem = null;
      AddressItem secondaryItem = null;
      if (primary != null && !primary.equals("")) {
         primaryItem = (new AddressItem.AddressItemBuilder(primary)).build();
      }

      if (secondary != null && !secondary.equals("") && !secondary.equals("unknow address")) {
         secondaryItem = (new AddressItem.AddressItemBuilder(secondary)).build();
      }

      if (primaryItem != null && secondaryItem == null) {
         this.addressItems = new AddressItem[]{(new AddressItem.AddressItemBuilder(primary)).build()};
         this.addressMenu.setItems(this.addressItems);
      } else if (primaryItem == null && secondaryItem != null) {
         this.addressItems = new AddressItem[]{(new AddressItem.AddressItemBuilder(secondary)).build()};
         this.addressMenu.setItems(this.addressItems);
      } else if (primaryItem != null && secondaryItem != null) {
         this.addressItems = new AddressItem[]{(new AddressItem.AddressItemBuilder(primary)).build(), (new AddressItem.AddressItemBuilder(secondary)).build()};
         this.addressMenu.setItems(this.addressItems);
      } else {
         this.showAddressMenu();
      }

   }

   /**
    * Lays out the bars again only when the mode changes.
    */
   public void setDisplayMode(int newMode) {
      if (this.displayMode != newMode) {
         this.displayMode = newMode;
         this.refreshLayout();
      }

   }

   public void hideAddressMenu() {
      this.addressMenu.setSelected(false);
      this.addressMenu.setVisible(false);
   }

   public void showToast(int toastResId) {
      Toast.makeText(this.activity, this.activity.getResources().getString(toastResId), Toast.LENGTH_SHORT).show();
   }

   /**
    * Picks savedTitle when it is set and is not the same string object already shown, else
    * pageTitle, and shows the choice as both title and subtitle. After onPhotoSelected, repeated
    * calls alternate between the caption and the index text.
    */
   public void updateTitle() {
      this.currentTitle = this.currentTitle != this.savedTitle && this.savedTitle != null ? this.savedTitle : this.pageTitle;
      this.headerView.setTitle(this.currentTitle);
      this.headerView.setSubtitle(this.currentTitle);
   }

   public void setFavoriteOnly(boolean favorite) {
      this.favoriteOnly = favorite;
   }

   public void setAlternateLayout(boolean alternate) {
      this.alternateLayout = alternate;
   }

   /**
    * Entering select mode clears all menus; leaving it keeps them. onFrame reads the flag.
    */
   public void setSelectMode(boolean selectMode) {
      this.selectMode = selectMode;
      if (selectMode) {
         this.clearMenus();
      }

   }

   /**
    * Later setItems calls win: a locked current item shows restoreMenu, else privacy mode shows
    * albumMenu, else favoriteOnly chooses favoriteMenu over defaultMenu.
    */
   public void updateSelectionTitle(int selectionCount) {
      if (this.favoriteOnly) {
         this.topMenu.setItems(this.favoriteMenu);
      } else {
         this.topMenu.setItems(this.defaultMenu);
      }

      if (this.controller.isPrivacyMode()) {
         this.topMenu.setItems(this.albumMenu);
      }

      if (this.controller.isCurrentLocked()) {
         this.topMenu.setItems(this.restoreMenu);
      }

      // Counts 0 and 1 take the singular label, others the plural, after a space: 3 gives "3 "
      // followed by the plural string.
      String itemLabel = " " + (selectionCount != 1 && selectionCount != 0 ? this.activity.getString(R.string.items) : this.activity.getString(R.string.item));
      BottomMenuItem.BottomMenuItemBuilder countBuilder = new BottomMenuItem.BottomMenuItemBuilder(selectionCount + itemLabel);
      countBuilder.setIcon(BottomMenu.COUNT_ICON);
      BottomMenuItem countItem = countBuilder.build();
      // Replaces the placeholder in slot 1 of the selection bar.
      this.selectMenu.setItemAt(countItem, 1);
   }

   /**
    * Builds the slide and group popup at once; the flag stays set until the floating item's action
    * has rebuilt the menu.
    */
   public void showEditMenu() {
      this.editMenuPending = true;
      this.rebuildFloatingMenu();
   }

   public void decryptFromOutside() {
      this.decryptSelected();
   }

   /**
    * Clears the items of all four bars and clears bottomMenuShown; the address bar is left as it
    * is.
    */
   public void clearMenus() {
      this.topMenu.clearItems();
      this.selectMenu.clearItems();
      this.floatingMenu.clearItems();
      this.bottomMenu.clearItems();
      this.bottomMenuShown = false;
   }

   /**
    * Clears through clearMenus as well, then leaves play mode, which runs refreshLayout when the
    * display mode was 1, and drops favoriteOnly.
    */
   public void resetMenus() {
      this.topMenu.clearItems();
      this.selectMenu.clearItems();
      this.floatingMenu.clearItems();
      this.clearMenus();
      this.setDisplayMode(0);
      this.favoriteOnly = false;
   }

   /**
    * Called by FileOperations: clears the controller's selection and sets wholeItemsSelected back
    * to false, so the next multi-group action starts from false.
    */
   @Override
   public void onRefresh() {
      this.controller.resetSelection();
      if (this.wholeItemsSelected) {
         this.wholeItemsSelected = false;
      }

   }

   /**
    * Puts bottomItems back, then sets slot 0 to decrypt in privacy mode or encrypt otherwise;
    * trashed replaces the whole bar with restoreMenu.
    */
   public void setBottomMenuForEncryption(boolean privacyMode, boolean trashed) {
      this.bottomMenu.setItems(this.bottomItems);
      this.bottomMenu.getItems()[0] = this.encryptItem;
      if (privacyMode) {
         this.bottomMenu.getItems()[0] = this.decryptItem;
      }

      if (trashed) {
         this.bottomMenu.setItems(this.restoreMenu);
      }

   }

   public void onPause() {
   }

   /**
    * Switches the top bar to shareMenu when any selected group's album has a remote id other than
    * -1; does nothing when shareMenu is already shown, compared by reference.
    */
   public void showRestoreIfTrashed() {
      ArrayList<MediaBucket> groups = this.controller.getSelectionGroups();
      if (this.topMenu.getItems() == this.shareMenu) {
         return;
      }

      int groupCount = groups.size();

      for (int i = 0; i < groupCount; ++i) {
         MediaBucket group = groups.get(i);
         MediaSet mediaSet = group.mediaSet;
         if (mediaSet != null && mediaSet.remoteId != -1L) {
            this.topMenu.setItems(this.shareMenu);
            break;
         }
      }

   }

   /**
    * Adds itself to the frame, pre-draw, draw and overlay lists, then registers each child with
    * the same holder; keeps the view so setZoom can request renders.
    */
   @Override
   public void onRegister(GalleryGLView view, GalleryGLView.DrawListeners drawListeners) {
      drawListeners.frameList.add(this);
      drawListeners.preDrawList.add(this);
      drawListeners.drawList.add(this);
      drawListeners.overlayList.add(this);
      this.topBar.onRegister(view, drawListeners);
      this.scrollIndicator.onRegister(view, drawListeners);
      this.scrollThumb.onRegister(view, drawListeners);
      this.footerView.onRegister(view, drawListeners);
      this.infoView.onRegister(view, drawListeners);
      this.selectMenu.onRegister(view, drawListeners);
      this.topMenu.onRegister(view, drawListeners);
      this.floatingMenu.onRegister(view, drawListeners);
      this.bottomMenu.onRegister(view, drawListeners);
      this.headerView.onRegister(view, drawListeners);
      this.touchHandler.onRegister(view, drawListeners);
      this.floatingButton.onRegister(view, drawListeners);
      this.addressMenu.onRegister(view, drawListeners);
      this.glView = view;
   }

   /**
    * Applies visible to the header and topBar at once; only the visible case delays the floating
    * menu.
    */
   public void setHeaderVisible(boolean visible) {
      this.headerView.setSelected(visible);
      this.topBar.setSelected(visible);
      if (visible) {
         // The floating menu goes 500 ms after the scene is hidden, unless the scene is shown
         // again within that time. It comes back at once.
         MainHandler.getInstance().postDelayed(new Runnable() {
            public void run() {
               if (BrowserOverlay.this.controller.isHidden()) {
                  BrowserOverlay.this.floatingMenu.setSelected(true);
               }
            }
         }, 500L);
      } else {
         this.floatingMenu.setSelected(false);
      }

   }

   /**
    * Refuses with a toast when the controller has a locked item. Otherwise sets zoom 1 and display
    * mode 1, then picks the top bar: favoriteMenu first, else restoreMenu for a locked current
    * item, else albumMenu in privacy mode, replaced by shareMenu when the selection is forced;
    * only this last branch refreshes the selection bar.
    */
   public void enterPlayMode() {
      if (this.controller == null) {
         return;
      }

      if (this.controller.hasLockedItem()) {
         ((MainActivity)this.activity).getUiHandler().post(new Runnable() {
            public void run() {
               BrowserOverlay.this.showToast(R.string.not_play_edit);
            }
         });
      } else {
         this.topMenu.setItems(this.defaultMenu);
         this.setZoom(1.0F);
         this.setDisplayMode(1);
         if (this.favoriteOnly) {
            this.topMenu.setItems(this.favoriteMenu);
         } else if (this.controller.isCurrentLocked()) {
            this.topMenu.setItems(this.restoreMenu);
         } else {
            if (this.controller.isPrivacyMode()) {
               this.topMenu.setItems(this.albumMenu);
            }

            if (this.controller.isForceSelected()) {
               this.topMenu.setItems(this.shareMenu);
            }

            this.controller.refreshSelectionBar();
         }

      }
   }

   /**
    * Shows the position as current/total, so item 3 of 20 gives "3/20", keeps the caption for
    * updateTitle and resets the bottom bar. In mode 2 the selection groups are emptied before the
    * current index is toggled; -1 from getSelectedIndex falls back to the touched index. EXIF
    * loads only when picture time or address display is on.
    */
   public void onPhotoSelected(MediaItem item, int currentIndex, int totalCount) {
      if (item != null) {
         String headerText = currentIndex + "/" + totalCount;
         this.savedTitle = item.caption;
         this.pageTitle = headerText;
         this.currentTitle = headerText;
         this.headerView.setTitle(headerText);
         this.headerView.setSubtitle(headerText);
         this.bottomMenu.reset();
         int selectedCount = this.controller.getInputProcessor().getSelectedIndex();
         if (selectedCount == -1) {
            selectedCount = this.controller.getInputProcessor().getTouchIndex();
         }

         if (this.controller.getSelectionGroups() != null && this.controller.getMode() == 2) {
            this.controller.getSelectionGroups().clear();
         }

         this.controller.toggleSelection(selectedCount, false, true);
         if (AppConfig.showPicTime || AppConfig.showPicAddr) {
            this.controller.loadExif(item);
         }

      }
   }

   @Override
   public boolean onTouch(MotionEvent event) {
      if (this.displayMode == 1) {
      }
      return false;
   }

   public float getZoom() {
      return this.zoom;
   }

   /**
    * Clears the menus, then lays out the bars for the new size: the footer is the bottom 48 dp,
    * the selection bar spans the top, the top and bottom bars share the bottom strip of one bar
    * height, and the floating menu sits 36 dp from the right edge.
    */
   @Override
   public void onSizeChanged() {
      float width = this.width;
      float height = this.height;
      this.clearMenus();
      this.footerView.setPosition(0.0F, height - (float)DimenUtils.dpToPx(48));
      this.footerView.setSize(width, (float)DimenUtils.dpToPx(48));
      this.selectMenu.setPosition(0.0F, 0.0F);
      this.selectMenu.setSize(width, (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP));
      this.topMenu.setPosition(0.0F, height - (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP));
      this.topMenu.setSize(width, (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP));
      this.floatingMenu.setSize((float)DimenUtils.dpToPx(32), (float)DimenUtils.dpToPx(36));
      this.floatingMenu.setPosition(width - (float)DimenUtils.dpToPx(36), (float)DimenUtils.dpToPx(4));
      this.bottomMenu.setPosition(0.0F, height - (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP));
      this.bottomMenu.setSize(width, (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP));
      // The address bar sits one bar height above the bottom bars. Example with a bar height of 56
      // dp, dpToPx(1) = 3 and height 1920: bars at y = 1752, address bar at 1584.
      this.addressMenu.setPosition(0.0F, height - (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP) * 2.0F);
      this.addressMenu.setSize(width, (float)DimenUtils.dpToPx(BottomMenu.BAR_HEIGHT_DP));
      this.headerView.setPosition(0.0F, (float)DimenUtils.dpToPx(2));
      this.updateMenuSizes();
      this.floatingButton.setPosition(width - this.floatingButton.getWidth() - this.topBar.getWidth() - (float)DimenUtils.dpToPx(38) - (float)DimenUtils.dpToPx(24), (float)DimenUtils.dpToPx(8));
      // The scroll indicator sits at the top right, and the thumb sits right below it at the same
      // x.
      this.scrollIndicator.setPosition(width - this.scrollIndicator.getWidth(), 0.0F);
      this.scrollThumb.setPosition(width - this.scrollIndicator.getWidth(), this.scrollIndicator.getHeight());
      this.floatingMenu.onSizeChanged();
   }

   public boolean isMenuReady() {
      return this.menuReady;
   }

   public GridScene getController() {
      return this.controller;
   }

   public Widget getBottomMenu() {
      return this.bottomMenu;
   }

   /**
    * Applies the animated viewAlpha to the whole GL view on each draw.
    */
   @Override
   public void onDraw(GalleryGLView view, GL11 gl11) {
      view.setAlpha(this.viewAlpha);
   }

   public int getDisplayMode() {
      return this.displayMode;
   }

   public HeaderView getHeaderView() {
      return this.headerView;
   }

   public DatePopup getInfoView() {
      return this.infoView;
   }

   public boolean isBottomMenuShown() {
      return this.bottomMenuShown;
   }

   public SceneTicker getFooterView() {
      return this.footerView;
   }

   /**
    * Passes MathUtils.approach a step of deltaTime times 4 when zoom is 1, else deltaTime: at
    * 0.016 that is 0.064 toward 1 or 0.016 toward 0. In select mode at zoom 1 outside play mode,
    * deltaTime is added to dragDistance, and once the sum passes 5, zoom is set to 0.
    */
   @Override
   public boolean onFrame(GalleryGLView view, float deltaTime) {
      float scaledDelta = deltaTime * (this.zoom == 1.0F ? 4.0F : 1.0F);
      this.viewAlpha = MathUtils.approach(this.viewAlpha, this.zoom, scaledDelta);
      boolean isStationary = this.dragDistance == 0.0F;
      boolean isInSelectMode = this.selectMode;
      if (isInSelectMode && this.zoom == 1.0F && this.displayMode != 1) {
         this.dragDistance += deltaTime;
         if (this.dragDistance > 5.0F && isInSelectMode) {
            this.setZoom(0.0F);
         }
      }

      // Returns true while alpha has not reached zoom, or while dragDistance is between 0 and 5;
      // isStationary was read before this frame's addition, so the first select-mode frame counts
      // only through the alpha test.
      return this.viewAlpha != this.zoom || this.dragDistance < 5.0F && !isStationary;
   }

   public void showAddressMenu() {
      this.addressMenu.setSelected(true);
      this.addressMenu.setVisible(true);
   }

   public void onLoadLater(long deltaTime) {
   }

   /**
    * A drag over the grid passes the date of the first slot on screen; the date popup follows the
    * drag through its own scroll, so the date is not needed here.
    */
   public void onTick(long dateMs) {
   }

   public boolean isFooterShown() {
      return this.footerShown;
   }

   public void setFooterShown(boolean shown) {
      this.footerShown = shown;
   }

   /**
    * Going home: the trash's restore menu gives way to the default one.
    */
   public void hideRestoreMenu() {
      if (this.topMenu.getItems() == this.restoreMenu) {
         this.topMenu.setItems(this.defaultMenu);
      }
   }

   /**
    * Reports no point as inside, so the overlay itself never counts as hit.
    */
   @Override
   public boolean containsPoint(float x, float y) {
      return false;
   }

   @Override
   public void onPostDraw(GalleryGLView view, GL11 gl11) {
   }
}
