// Stand-in for the privacy-policy SDK's page: a plain scrolling text of the policy, read from
// the config's asset file; when the asset cannot be read, the policy URL is shown instead.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * start puts the config's asset name, URL and text colour into the intent, adding NEW_TASK outside
 * an activity. onCreate shows the asset text, or the URL if the asset is unreadable, and keeps the
 * default colour for 0. The config's other fields are never passed on.
 */
public class PrivacyPolicyActivity extends Activity {

    private static final String EXTRA_ASSET_FILE = "asset_file";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TEXT_COLOR = "text_color";

    public static void start(Context context, PrivacyPolicyConfig config) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.putExtra(EXTRA_ASSET_FILE, config.assetFile);
        intent.putExtra(EXTRA_URL, config.url);
        intent.putExtra(EXTRA_TEXT_COLOR, config.textColor);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        int textColor = getIntent().getIntExtra(EXTRA_TEXT_COLOR, 0);
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        String text = readAsset(getIntent().getStringExtra(EXTRA_ASSET_FILE));
        textView.setText(text != null ? text : getIntent().getStringExtra(EXTRA_URL));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    private String readAsset(String name) {
        if (name == null) {
            return null;
        }
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
