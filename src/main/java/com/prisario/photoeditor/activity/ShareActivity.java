/*
 * Shows the saved file from the path extra with Glide, prints where it was saved, and sends it on
 * through the system chooser. Back only closes; home closes with RESULT_HOME so the screens
 * beneath can close too.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;

import app.photo.editor.R;

/**
 * Shows a saved picture (the "path" extra) with its location, and shares it through the
 * system's chooser. "Home" returns RESULT_HOME, so the screens that led here close too.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Callers compare against this value; PhotoEditorActivity passes it on to its own caller.
     */
    public static final int RESULT_HOME = 17;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_share);
        // The path extra must be present, because new File with a null path throws
        // NullPointerException.
        file = new File(getIntent().getStringExtra("path"));
        ImageView imageView = findViewById(R.id.share_image);
        Glide.with(this).load(file).into(imageView);
        ((TextView) findViewById(R.id.share_path)).setText(getString(R.string.share_saved_to, file.getAbsolutePath()));
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_home).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_back) {
            finish();
        } else if (id == R.id.share_home) {
            setResult(RESULT_HOME);
            finish();
        } else if (id == R.id.share_button) {
            share();
        }
    }

    private void share() {
        // The file is shared as a content uri from the FileProvider authority kept in resources,
        // and the read grant lets the receiving app open it.
        Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authorities), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
