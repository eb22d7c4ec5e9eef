/*
 * Loads the picture from getPictureUri on a worker thread, scaled so its longest side is at most
 * MAX_SIZE. It then puts the picture in the shared EditSession, shows it, and lets the bar's
 * buttons open one tool fragment at a time over it. Tools hand their result to setEditedBitmap,
 * which replaces the session's picture and marks the edit as modified. onBackPressed closes
 * sub-panels, then tools, then asks before leaving unsaved work. Saving also runs on a worker
 * thread, and on success ends in onSaved, which opens the share screen. Subclasses change the
 * picture source, what happens once loading ends, and the result through the protected hooks and
 * overridable methods.
 */
package com.prisario.photoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lib.core.photo.editor.ImageEditLauncher;

import app.brush.AdjustFragment;
import app.brush.AdjustFragment2;
import app.brush.AutoFixFragment;
import app.brush.BrushFragment;
import app.brush.BrushFragment2;
import app.brush.CropFragment;
import app.brush.FilterFragment;
import app.brush.FilterFragment2;
import app.brush.FilterFragment3;
import app.brush.StickerGroupFragment;
import app.brush.TextStickerFragment;
import app.photo.editor.R;
import app.photo.editor.edit.EditSession;
import app.photo.editor.util.BitmapSaver;
import app.photoeditor.util.ActivityNavigator;
import app.photoeditor.util.MediaScanHelper;
import app.photoeditor.util.ViewUtils;

/**
 * The photo editor: shows the picture given as the intent's data and opens one tool at a time
 * over it. Each tool hands its result back through setEditedBitmap and closes with
 * onBackPressed. Save writes the picture as a new file in the save folder, has it scanned into
 * the media store and opens the share screen.
 */
public class PhotoEditorActivity extends AppCompatActivity implements View.OnClickListener {
    /** The longest side a loaded picture keeps. */
    private static final int MAX_SIZE = 2048;
    /**
     * Shows the session's current picture; it is replaced on load and after every tool result.
     */
    protected ImageView imageView;
    private View busyView;
    /**
     * True from the first tool result until onSaved; while true, back asks before leaving.
     */
    private boolean modified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        imageView = findViewById(R.id.image_view);
        busyView = findViewById(R.id.busy_view);
        // The busy overlay takes clicks itself and onClick ignores its id, so taps during loading
        // or saving reach no button below.
        busyView.setOnClickListener(this);
        // the gallery may put its gift button into the editor's bar
        if (ImageEditLauncher.giftViewCreator != null) {
            ImageEditLauncher.giftViewCreator.createGiftView((ViewGroup) findViewById(R.id.editor_toolbar));
        }
        // Every id here must be in the layout, since the findViewById result is used without a
        // null check.
        int[] buttons = {R.id.btn_back, R.id.btn_save, R.id.tool_crop, R.id.tool_beauty, R.id.tool_filter, R.id.tool_effect,
                R.id.tool_adjust, R.id.tool_tune, R.id.tool_auto_fix, R.id.tool_doodle, R.id.tool_mosaic, R.id.tool_sticker, R.id.tool_text};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        loadPicture(getPictureUri());
    }

    /**
     * The picture to edit.
     */
    protected Uri getPictureUri() {
        return getIntent().getData();
    }

    private void loadPicture(final Uri uri) {
        // The overlay stays up until the decode result is back on the UI thread, which blocks both
        // the tools and back.
        setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread; only the result goes back through
                // runOnUiThread, where views may be touched.
                final Bitmap bitmap = decode(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBusy(false);
                        // A missing uri or any decode failure ends the editor with a message,
                        // because no tool can work without a picture.
                        if (bitmap == null) {
                            ToastUtil.show(PhotoEditorActivity.this, R.string.editor_load_failed);
                            finish();
                            return;
                        }
                        // The session gets the picture before onPictureLoaded, so a tool opened
                        // from that hook finds it.
                        EditSession.getInstance().setBitmap(bitmap);
                        imageView.setImageBitmap(bitmap);
                        onPictureLoaded();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs once the picture is in the session.
     */
    protected void onPictureLoaded() {
    }

    /**
     * Decodes twice: first only the bounds, to choose a power-of-two sample size, then the pixels.
     * Any exception, including an unopenable uri, gives null.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. A 4000 x 3000 picture gives
            // 4000 > 2048, then 2000 ≤ 2048, so size 2 and about 2000 x 1500 pixels.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // Asks for a bitmap that can be changed in place.
            options.inMutable = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled first, so it works before the picture loads; the overlay's own clicks
        // and every other button, save included, stop at the guard below until the session has a
        // picture.
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
            return;
        }
        // the tools need the picture
        if (id == R.id.busy_view || EditSession.getInstance().getBitmap() == null) {
            return;
        }
        if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.tool_crop) {
            openTool(new CropFragment());
        } else if (id == R.id.tool_beauty) {
            openTool(new FilterFragment());
        } else if (id == R.id.tool_filter) {
            openTool(new FilterFragment2());
        } else if (id == R.id.tool_effect) {
            openTool(new FilterFragment3());
        } else if (id == R.id.tool_adjust) {
            openTool(new AdjustFragment());
        } else if (id == R.id.tool_tune) {
            openTool(new AdjustFragment2());
        } else if (id == R.id.tool_auto_fix) {
            openTool(new AutoFixFragment());
        } else if (id == R.id.tool_doodle) {
            openTool(new BrushFragment());
        } else if (id == R.id.tool_mosaic) {
            openTool(new BrushFragment2());
        } else if (id == R.id.tool_sticker) {
            openTool(new StickerGroupFragment());
        } else if (id == R.id.tool_text) {
            openTool(new TextStickerFragment());
        }
    }

    /**
     * Opens a tool over the picture; back closes it.
     */
    public void openTool(Fragment fragment) {
        // Each tool goes on the back stack, so onBackPressed pops it and the picture underneath
        // shows again.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public Fragment getCurrentTool() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Shows or hides the busy overlay, which also keeps touches away from the screen.
     */
    public void setBusy(boolean busy) {
        busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    public boolean isBusy() {
        // The overlay's visibility is the only busy flag, so setBusy and isBusy agree without
        // other state.
        return busyView.getVisibility() == View.VISIBLE;
    }

    /**
     * A tool's result: it becomes the picture being edited.
     */
    public void setEditedBitmap(Bitmap bitmap) {
        // A null result leaves both the picture and the modified flag as they were.
        if (bitmap == null) {
            return;
        }
        EditSession.getInstance().setBitmap(bitmap);
        imageView.setImageBitmap(bitmap);
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: nothing while busy, then a tool's open sub-panel, then the top
        // tool, then a save prompt for unsaved changes, and only then the normal finish.
        if (isBusy()) {
            return;
        }
        Fragment tool = getCurrentTool();
        // hideImagePanel and hideSubPanel return true when they closed something, and that uses up
        // this back press.
        if (tool instanceof StickerGroupFragment && ((StickerGroupFragment) tool).hideImagePanel()) {
            return;
        }
        if (tool instanceof TextStickerFragment && ((TextStickerFragment) tool).hideSubPanel()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return;
        }
        if (modified) {
            // The first listener saves and the second leaves without saving. On success, save
            // opens the share screen rather than finishing.
            ViewUtils.showConfirmDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    save();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        super.onBackPressed();
    }

    /**
     * Writes the picture as a new JPEG in Pictures, has the media store scan it, then
     * opens the share screen.
     */
    public void save() {
        // The bitmap is taken here on the UI thread, and the worker writes that same object.
        final Bitmap bitmap = EditSession.getInstance().getBitmap();
        if (bitmap == null) {
            return;
        }
        setBusy(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Names are IMG_ followed by the date and the time to the second in the device
                // locale, ending in .jpg.
                String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis()) + ".jpg";
                File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
                // On a clash a counter goes before the extension: name.jpg, then name_1.jpg,
                // name_2.jpg and so on until a name is free.
                File file = new File(folder, name);
                // Saves within one second get distinct names.
                for (int i = 1; file.exists(); i++) {
                    file = new File(folder, name.replace(".jpg", "_" + i + ".jpg"));
                }
                final File saved = file;
                final boolean success = BitmapSaver.save(bitmap, saved, Bitmap.CompressFormat.JPEG, false);
                if (success) {
                    // Only a file that was written goes to the media scanner, so that galleries
                    // list it.
                    new MediaScanHelper(getApplicationContext(), saved, "image/jpeg", null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBusy(false);
                        if (!success) {
                            ToastUtil.show(PhotoEditorActivity.this, R.string.editor_save_failed);
                            return;
                        }
                        onSaved(saved.getAbsolutePath());
                    }
                });
            }
        }).start();
    }

    protected void onSaved(String path) {
        // Clears modified, so a later back leaves without asking, and returns the saved path to
        // the caller under the path extra.
        modified = false;
        setResult(RESULT_OK, new Intent().putExtra("path", path));
        ActivityNavigator.openShare(this, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share screen's "home" unwinds the editor too.
        if (requestCode == 1 && resultCode == ShareActivity.RESULT_HOME) {
            // Passes RESULT_HOME on, so this editor's own caller can close as well.
            setResult(ShareActivity.RESULT_HOME);
            finish();
        }
    }
}
