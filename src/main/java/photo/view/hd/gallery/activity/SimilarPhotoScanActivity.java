/*
 * Shows a scanning screen while similar photos are grouped in the background, then opens
 * SimilarPhotoActivity with the resulting groups. onCreate clears the static stop flag on
 * SimilarPhotoScanner, starts the radar animation and posts scanTask to the I/O executor, and
 * onDestroy sets the flag again. The scanner reports progress through listener callbacks that run
 * off the main thread, so each one is moved onto the UI thread with runOnUiThread before it
 * touches any view.
 */
package photo.view.hd.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;

import d.b.a.a.b.concurrent.ExecutorProvider;
import app.media.loader.MediaDbManager;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseGalleryPrivateActivity;
import photo.view.hd.gallery.entity.ImageGroup;
import photo.view.hd.gallery.tool.SimilarPhotoScanner;
import photo.view.hd.gallery.view.RadarView;

public class SimilarPhotoScanActivity extends BaseGalleryPrivateActivity {

    private TextView titleView;

    private TextView infoView;

    private RadarView radarView;

    private TextView countView;

    /**
     * Runs on the I/O executor. It reads every media item from MediaDbManager and hands the list
     * to the scanner, whose listener updates the count, swaps the heading texts and finally opens
     * the result screen.
     */
    Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            List items = MediaDbManager.getInstance().getAllItems();

            SimilarPhotoScanner.scan(SimilarPhotoScanActivity.this, items, new SimilarPhotoScanner.ScanListener() {
                @Override
                public void onCountChanged(final int count) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Callbacks can arrive after the activity has been destroyed, and this
                            // guard keeps them from updating views or starting screens from a
                            // finished activity.
                            if (!destroyed) {
                                countView.setText(String.valueOf(count));
                                // When the count reaches the list size (for example 250 of 250
                                // items), the title and info switch to the processing texts. Later
                                // percent callbacks then write into the same countView.
                                if (items.size() == count) {
                                    titleView.setText(R.string.similarphoto_processing);
                                    infoView.setText(R.string.similarphoto_processing_info);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onPercentChanged(final int percent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fromat_precent resource formats the value, so from this point
                            // countView shows a percentage instead of a raw count.
                            countView.setText(getString(R.string.fromat_precent, percent));
                        }
                    });
                }

                @Override
                public void onScanFinished(final List<ImageGroup> imageGroups) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                // Passes the groups to the result screen, then ends this scanning
                                // screen through AndroidUtil.end.
                                SimilarPhotoActivity.start(SimilarPhotoScanActivity.this, imageGroups);
                                AndroidUtil.end(SimilarPhotoScanActivity.this);
                            }
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scansimilarphoto);
        // The flag is static and shared across instances. A previous instance's onDestroy leaves
        // it true, so it must be cleared before a new scan starts.
        SimilarPhotoScanner.scanStopped = false;

        titleView = findViewById(R.id.similarphoto_title);
        infoView = findViewById(R.id.similarphoto_info);
        countView = findViewById(R.id.similarphoto_count);
        // Shows zero until the first onCountChanged arrives.
        countView.setText("0");

        radarView = findViewById(R.id.similarphoto_radarview);
        radarView.startAnimation();

        ImageView backView = findViewById(R.id.back);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(SimilarPhotoScanActivity.this);
            }
        });

        // Started last, so every view the callbacks touch is already assigned.
        ExecutorProvider.getIoExecutor().execute(scanTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals the shared scanner that this screen is gone. It stays true until the next
        // onCreate resets it.
        SimilarPhotoScanner.scanStopped = true;

        radarView.stopAnimation();
    }
}
