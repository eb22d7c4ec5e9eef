/*
 * Runs one crop session for a caller. initViews reads the crop extras, decodes the data Uri so its
 * longer side ends up at no more than 2048 px, shows it and places a single overlay. Save cuts the
 * overlay's rectangle out of that decoded bitmap, draws it at the output size and hands it back in
 * one of three ways; Cancel returns RESULT_CANCELED. Because the crop is taken from the decoded
 * bitmap, a picture sampled down while decoding is also cropped at that smaller scale. A failed
 * decode ends the screen at once with a toast and RESULT_CANCELED.
 */
package photo.view.hd.gallery.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lb.library.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.tool.StorageUtils;
import photo.view.hd.gallery.tool.UriPathResolver;
import photo.view.hd.gallery.view.CropImageView;
import photo.view.hd.gallery.view.CropOverlay;

/**
 * Crops the picture given as data for a picker (the com.android.camera.action.CROP extras):
 * aspectX/aspectY fix the frame's shape, circleCrop="true" makes it a circle, outputX/outputY size
 * the result. The result goes to the "output" Uri when given, comes back as the "data" bitmap with
 * return-data, and is otherwise saved beside the picture; RESULT_OK carries its Uri.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    /** The longest side a returned "data" bitmap gets when no output size is asked for. */
    private static final int MAX_RETURN_SIZE = 512;
    /**
     * The decode cap used by sampleSize.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    public boolean touchLocked;
    public boolean waitingToPick;
    /**
     * The only overlay, set by addCropFrame; while it is null, Save does nothing.
     */
    public CropOverlay selectedOverlay;

    private CropImageView imageView;
    private Bitmap bitmap;
    private Uri sourceUri;
    private boolean circleCrop;
    private int aspectX, aspectY, outputX, outputY;

    /**
     * The picker's caller waits for this screen's result, so no welcome screen comes in between.
     */
    @Override
    protected boolean shouldShowWelcome() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imageView = findViewById(R.id.crop_image);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_save).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the string "true" turns the circle on; missing numeric extras stay 0, meaning a
            // free shape and the crop's natural size.
            circleCrop = "true".equals(extras.getString("circleCrop"));
            aspectX = extras.getInt("aspectX");
            aspectY = extras.getInt("aspectY");
            outputX = extras.getInt("outputX");
            outputY = extras.getInt("outputY");
        }
        // A circle always uses a square frame, whatever aspect was asked for.
        if (circleCrop) {
            aspectX = 1;
            aspectY = 1;
        }
        sourceUri = getIntent().getData();
        bitmap = decode(sourceUri);
        if (bitmap == null) {
            ToastUtil.show(this, R.string.data_error);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmapResetBase(bitmap, true);
        addCropFrame();
    }

    /**
     * One frame, four fifths of the picture's shorter side, centred; with an aspect it keeps that
     * shape.
     */
    private void addCropFrame() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // With integer arithmetic throughout: for 1000×600 at 16:9 the side is 480, and the width
        // becomes min(800, 853) = 800 with height 450, placed at left 100, top 75. At 3:4 the
        // height stays min(480, 640) = 480 and the width becomes 360.
        int cropWidth = Math.min(width, height) * 4 / 5;
        int cropHeight = cropWidth;
        if (aspectX > 0 && aspectY > 0) {
            if (aspectX > aspectY) {
                cropWidth = Math.min(width * 4 / 5, cropHeight * aspectX / aspectY);
                cropHeight = cropWidth * aspectY / aspectX;
            } else {
                cropHeight = Math.min(height * 4 / 5, cropWidth * aspectY / aspectX);
                cropWidth = cropHeight * aspectX / aspectY;
            }
        }
        float left = (width - cropWidth) / 2f;
        float top = (height - cropHeight) / 2f;
        CropOverlay overlay = new CropOverlay(imageView);
        // The last flag is true only when both aspect values are positive.
        overlay.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height),
                new RectF(left, top, left + cropWidth, top + cropHeight), circleCrop, aspectX > 0 && aspectY > 0);
        overlay.setEnabled(true);
        imageView.addHandle(overlay);
        selectedOverlay = overlay;
        waitingToPick = false;
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String path = UriPathResolver.resolveFilePath(this, uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decided once so that both passes read from the same source: the resolved file when
            // there is one, otherwise the content resolver.
            boolean isFile = path != null && new File(path).isFile();
            try (InputStream in = isFile ? new FileInputStream(path) : getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            try (InputStream in = isFile ? new FileInputStream(path) : getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // A missing source, a failed open or a failed decode all give null, which initViews
            // handles.
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        // E.g. a 5000 px longest side: 5000 and 2500 exceed 2048, while 1250 does not, so the
        // sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The frame's part of the picture at the asked output size; a circle crop leaves the corners
     * transparent.
     */
    Bitmap cropBitmap() {
        // The rectangle is in the decoded bitmap's pixels, since it serves as drawBitmap's source
        // below.
        Rect r = selectedOverlay.getImageCropRect();
        int width = r.width();
        int height = r.height();
        // An asked output size wins even when its shape differs from the frame, so the crop is
        // stretched to fit it.
        if (outputX > 0 && outputY > 0) {
            width = outputX;
            height = outputY;
        } else if (getIntent().getBooleanExtra("return-data", false) && Math.max(width, height) > MAX_RETURN_SIZE) {
            // E.g. 1200×800 gives a scale of 0.4267 and a 512×341 bitmap.
            float scale = MAX_RETURN_SIZE / (float) Math.max(width, height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
        }
        // At least 1 px each way, because createBitmap rejects a zero size.
        Bitmap cropped = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        if (circleCrop) {
            Path path = new Path();
            // The circle fits the shorter side of the output and is centred in it.
            path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // The source rectangle is scaled into the whole output, with filtering for a smoother
        // result.
        canvas.drawBitmap(bitmap, r, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    private void onSaveClicked() {
        if (selectedOverlay == null) {
            return;
        }
        Bitmap cropped = cropBitmap();
        Bundle extras = getIntent().getExtras();
        Uri output = extras == null ? null : (Uri) extras.getParcelable("output");
        // PNG keeps a circle's transparent corners, which JPEG cannot hold; PNG ignores the
        // quality value.
        Bitmap.CompressFormat format = circleCrop ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        Intent result = new Intent();
        try {
            if (output != null) {
                try (OutputStream out = getContentResolver().openOutputStream(output)) {
                    cropped.compress(format, 90, out);
                }
                result.setData(output);
                // The Uri also goes into the action, so callers that read either field get it.
                result.setAction(output.toString());
            } else if (getIntent().getBooleanExtra("return-data", false)) {
                // Only this path puts the bitmap itself into the result, which is why cropBitmap
                // caps its size when no output size is given.
                result.putExtra("data", cropped);
            } else {
                File file = savedFile(circleCrop ? ".png" : ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    cropped.compress(format, 90, out);
                }
                // Makes the new file visible to media apps.
                StorageUtils.scanMediaFile(this, file.getAbsolutePath());
                Uri uri = Uri.fromFile(file);
                result.setData(uri);
                result.setAction(uri.toString());
            }
        } catch (Exception e) {
            ToastUtil.show(this, R.string.editor_save_failed);
            return;
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Beside the picture when its folder is known and writable, else in the app's pictures folder.
     */
    private File savedFile(String suffix) {
        // The timestamp keeps repeated crops from overwriting each other.
        String name = "crop_" + System.currentTimeMillis() + suffix;
        String path = UriPathResolver.resolveFilePath(this, sourceUri);
        File dir = path == null ? null : new File(path).getParentFile();
        // The order is the picture's own folder, then the app's external files folder, then its
        // internal files folder.
        if (dir == null || !dir.canWrite()) {
            dir = getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = getFilesDir();
        }
        return new File(dir, name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_save) {
            onSaveClicked();
        } else if (id == R.id.crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
