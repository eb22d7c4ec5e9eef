package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.widget.Toast;

import app.file.task.CheckTaskRunner;
import app.storage.SettingsManager;
import photo.view.hd.gallery.R;

/**
 * SD-card permission guidance: asks the system picker for the card's document tree, keeps the
 * grant and lets the waiting task (extra key_task_id) go on. Leaving without a grant cancels the
 * task, so the task thread is always released.
 */
public class ActivityAccredit extends Activity {

    private static final int REQUEST_TREE = 1;
    private int taskId;
    private boolean granted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra("key_task_id", 0);
        if (savedInstanceState == null) {
            Toast.makeText(this, R.string.sd_card_guide, Toast.LENGTH_LONG).show();
            try {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TREE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            try {
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored as the encoded tree id, e.g. "ABCD-1234%3A", the form FileOperations builds
            // document uris from.
            SettingsManager.getInstance().setTreeUri(Uri.encode(DocumentsContract.getTreeDocumentId(treeUri)));
            granted = true;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            CheckTaskRunner task = CheckTaskRunner.getTask(taskId);
            if (task != null) {
                if (granted) {
                    task.grantPermission();
                } else {
                    task.cancel();
                }
            }
        }
    }
}
