/*
 * Photo picker with a photo-list tab and an album tab, a full-screen preview and a strip of chosen
 * photos along the bottom. Photos join the selection through addPhoto, which enforces a limit of
 * nine and an aspect ratio strictly between 1:4 and 4:1. Under the
 * PICTURE_SELECT_ACTIVITY_SELECT_ONE action the strip is hidden, and a single photo is either
 * opened in the editor (module 0) or returned as the result. Otherwise Done passes the selection
 * to GridCollageActivity, but only for module 1. A MediaStore content observer, paused between
 * onPause and onResume, drives reloadPhotos, which requeries the images and drops selected photos
 * whose files are gone.
 */
package com.prisario.photoeditor.activity;

import app.photoeditor.R;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.brush.AlbumListFragment;
import app.brush.PhotoListFragment;
import app.media.listener.AlbumListener;
import app.photoeditor.media.store.MediaObserver;
import app.photoeditor.media.store.PhotoRepository;
import app.picker.PickerPagerAdapter;
import app.picker.SelectedPhotoAdapter;
import app.preview.AlbumPhotoGrid;
import app.preview.PhotoPagerController;
import app.photoeditor.util.ActivityNavigator;
import app.photoeditor.util.MediaStoreHelper;

import com.google.android.material.tabs.TabLayout;
import photo.view.hd.gallery.activity.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.ToastUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择照片，图片经过该类跳转选择要加载过来的图
 */
public class PictureSelectActivity extends BaseActivity implements View.OnClickListener, AlbumListener {

    /**
     * Registered in initViews and unregistered in onDestroy. onPause and onResume pause and resume
     * it, and onResume reloads when it reports a change.
     */
    private MediaObserver mediaObserver;
    private AppCompatImageView actionImage;
    private Toolbar toolbar;
    private PhotoPagerController previewController;
    private AlbumPhotoGrid albumMenu;
    private PickerPagerAdapter pagerAdapter;
    private SelectedPhotoAdapter selectedAdapter;
    private RecyclerView thumbList;
    /**
     * The MODULE_ID extra, or -1 when absent. It selects editor-versus-result for a single pick,
     * gates the Done button (module 1 only) and picks the action icon.
     */
    private int moduleId;
    /**
     * Comes with groupName from the intent MoreActivity builds; both are forwarded to
     * GridCollageActivity only when the key is 0 or 1.
     */
    private int openKey;
    private String action;
    private String groupName;
    /**
     * Set when a single pick launches the editor and cleared in onResume, so extra taps before
     * this screen comes back do not launch it again.
     */
    private boolean cropPending;

    /**
     * The query runs on the CPU executor, and its results reach the adapter and fragments only
     * inside runOnUiThread. The album refreshes at the end start right away on the calling thread,
     * without waiting for the query.
     */
    private void reloadPhotos() {
        // The selection is copied on the calling thread so the worker checks a fixed list while
        // the adapter can still change.
        final ArrayList<Photo> selectedSnapshot = selectedAdapter.getPhotos() == null
                ? null : new ArrayList<>(selectedAdapter.getPhotos());
        ExecutorProvider.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Photo> allPhotos = MediaStoreHelper.queryAllPhotos(getContentResolver());
                PhotoRepository.getInstance().setPhotos(allPhotos);

                ArrayList<Photo> selected = selectedSnapshot;
                ArrayList<Photo> removedPhotos = new ArrayList<>();
                if (selected != null && selected.isEmpty() == false) {
                    for (Photo photo : selected) {
                        File local = new File(photo.getPath());
                        // A selected photo counts as removed when its path no longer exists on
                        // disk; photos that are merely missing from the new query are kept.
                        if (local.exists() == false) {
                            removedPhotos.add(photo);
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (removedPhotos.size() > 0) {
                            selectedAdapter.removePhotos(removedPhotos);
                        }
                        // The photo-list fragment is found through the tag the pager adapter
                        // assigns to position 0 of main_pager. It may not be created yet, which is
                        // why it is null-checked.
                        PhotoListFragment listFragment = (PhotoListFragment) getSupportFragmentManager()
                                .findFragmentByTag(pagerAdapter.getFragmentTag(R.id.main_pager, 0));
                        if (listFragment != null)
                            listFragment.setPhotos(allPhotos);
                    }
                });
            }
        });

        if (albumMenu.isShown())
            albumMenu.refresh();

        // Position 1 of the same pager holds the album list, and it reloads its albums itself.
        AlbumListFragment albumFragment = (AlbumListFragment) getSupportFragmentManager()
                .findFragmentByTag(pagerAdapter.getFragmentTag(R.id.main_pager, 1));
        if (albumFragment != null)
            albumFragment.loadAlbums();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_select;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        action = getIntent().getAction();
        moduleId = getIntent().getIntExtra("MODULE_ID", -1);
        openKey = getIntent().getIntExtra("OPEN_KEY", -1);
        groupName = getIntent().getStringExtra("OPEN_GROUP_NAME");
        // 顶端导航条
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        actionImage = findViewById(R.id.image_action);
        actionImage.setOnClickListener(this);

        // tab页
        TabLayout tabLayout = findViewById(R.id.main_tab);
        ViewPager viewPager = findViewById(R.id.main_pager);
        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter = new PickerPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 底部相片选择条
        thumbList = findViewById(R.id.thumb_list);
        thumbList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotoAdapter(this);
        thumbList.setAdapter(selectedAdapter);
        TextView selectedText = findViewById(R.id.selected_text);
        selectedText.setText(String.format(getString(R.string.total_selected_photos), 0));
        TextView doneText = findViewById(R.id.done_text);
        doneText.setOnClickListener(this);
        selectedAdapter.setViews(selectedText, doneText);
        View selectedLayout = findViewById(R.id.picture_select_layout);
        View divider = findViewById(R.id.picture_select_line);
        View clean = findViewById(R.id.clean_text);
        clean.setOnClickListener(this);
        // Single-pick mode hides the whole selection strip, because addPhoto completes a pick at
        // once instead of collecting photos.
        if (action != null && action.equals("PICTURE_SELECT_ACTIVITY_SELECT_ONE")) {
            selectedLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            thumbList.setVisibility(View.GONE);
            clean.setVisibility(View.GONE);
            doneText.setVisibility(View.GONE);
            selectedText.setVisibility(View.GONE);
        }
        // 图片预览
        previewController = new PhotoPagerController(this);

        albumMenu = new AlbumPhotoGrid(this);

        // Preselected paths go through addPhoto, so they face the same nine-photo and ratio
        // checks; in single-pick mode the first valid path completes the pick at once.
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("SELECTED_PATH");
        if (pathList != null && pathList.size() > 0) {
            for (String pathStr : pathList) {
                addPhoto(pathStr);
            }
        }

        mediaObserver = new MediaObserver();
        // true also delivers changes to individual image rows beneath the collection URI.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        mediaObserver.setOnChangeListener(new MediaObserver.OnChangeListener() {
            @Override
            public void onChange() {
                reloadPhotos();
            }
        });
    }

    /**
     * Checks run in order: the count limit, then the aspect ratio, then the mode. For example, a
     * 3000×4000 image gives 0.75 and passes, while 1000×5000 gives 0.2, below 0.25, and is
     * rejected. Both bounds are exclusive, so an exact 4:1 image is rejected too.
     */
    public void addPhoto(String path) {
        if (selectedAdapter.getItemCount() >= 9) {
            ToastUtil.show(this, getString(R.string.max_use_pic_message, 9));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, so width and height are known without loading the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float ratio = (float) options.outWidth / (float) options.outHeight;
        if (!(ratio > 1 / 4f && ratio < 4f)) {
            ToastUtil.show(PictureSelectActivity.this, R.string.join_collage_pic_hint);
            return;
        }

        Photo photo = new Photo(path);
        if (action != null && action.equals("PICTURE_SELECT_ACTIVITY_SELECT_ONE")) {
            if (moduleId == 0) {
                if (cropPending) {
                    return;
                }
                cropPending = true;
                ActivityNavigator
                        .openEditor(this, Uri.parse("file://" + path), 2);
            } else {
                // Every other module returns the single photo under PHOTO_DATUM with RESULT_OK and
                // closes.
                Intent intent = new Intent();
                intent.putExtra("PHOTO_DATUM", photo);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            selectedAdapter.addPhoto(photo);
            thumbList.smoothScrollToPosition(selectedAdapter.getItemCount());
        }
    }

    public void setOriginalPhotos(ArrayList<Photo> photos, int startIndex) {
        previewController.showPhotos(photos, startIndex);
    }

    /**
     * Shows the action button, which onBackPressed hides again when the preview closes; module 0
     * shows the crop icon and every other module shows the use icon.
     */
    public void updateTitle(String title) {
        toolbar.setTitle(title);
        actionImage.setVisibility(View.VISIBLE);
        actionImage.setImageResource(moduleId == 0 ? R.drawable.icon_crop : R.drawable.icon_use);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 is the collage screen started from Done; with RESULT_OK, its returned photo
        // list replaces the selection. Independently, a result code of 17 from any request is
        // passed on to this screen's caller, and the screen closes.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("PHOTO_DATUM");
            selectedAdapter.setPhotos(photos);
        } else if (resultCode == 17) {
            setResult(17);
            finish();
        }
    }

    @Override
    public void onAlbumSelected(Album album) {
        albumMenu.setAlbum(album);
        toolbar.setTitle(album.getName());
    }

    @Override
    public void onBackPressed() {
        // Back closes layers one at a time: first the preview (restoring the album or default
        // title and hiding the action button), then the album view, and only then the activity.
        if (previewController.isShown()) {
            previewController.hide();
            if (albumMenu.isShown()) {
                toolbar.setTitle(albumMenu.getAlbumName());
            } else {
                toolbar.setTitle(R.string.collage_pictures);
            }
            actionImage.setVisibility(View.INVISIBLE);
            return;
        }
        if (albumMenu.isShown()) {
            albumMenu.hide();
            toolbar.setTitle(R.string.collage_pictures);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.clean_text) {
            if (selectedAdapter.getItemCount() > 0) {
                selectedAdapter.clear();
            }
        } else if (viewId == R.id.done_text) {
            // Done does nothing when the selection is empty or when the module is anything other
            // than 1.
            if (selectedAdapter.getItemCount() <= 0 || moduleId != 1) {
                return;
            }
            Intent collageIntent = new Intent(PictureSelectActivity.this, GridCollageActivity.class);
            collageIntent.putParcelableArrayListExtra("PHOTO_DATUM", selectedAdapter.getPhotos());
            // Only open keys 0 and 1 are forwarded with the group name; any other value starts the
            // collage screen without them.
            if (openKey == 0) {
                collageIntent.putExtra("OPEN_KEY", 0);
                collageIntent.putExtra("OPEN_GROUP_NAME", groupName);
            }
            if (openKey == 1) {
                collageIntent.putExtra("OPEN_KEY", 1);
                collageIntent.putExtra("OPEN_GROUP_NAME", groupName);
            }
            startActivityForResult(collageIntent, 17);
        } else if (viewId == R.id.image_action) {
            // The nine-photo limit is checked here before addPhoto. The action adds the photo
            // currently shown in the preview and does nothing while the preview is closed.
            if (selectedAdapter.getItemCount() >= 9) {
                ToastUtil.show(this, getString(R.string.max_use_pic_message, 9));
                return;
            }
            if (previewController.isShown()) {
                addPhoto(previewController.getCurrentPath());
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaObserver != null) {
            mediaObserver.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here lets a new single pick launch the editor once this screen is
        // visible again.
        cropPending = false;
        if (mediaObserver != null) {
            mediaObserver.resume();
            if (mediaObserver.isChanged()) {
                mediaObserver.resume();
                reloadPhotos();
            }
        }
    }
}
