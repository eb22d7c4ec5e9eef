/*
 * Wraps the shared ad manager and app wall singletons. initAdsAndAppWall configures both,
 * registers four ad slot names and installs a gift view creator that the photo editor calls to put
 * one promo button into a view group. Each show method builds a request for one of those slot
 * names and passes it a callback, so the strings there must match the registered ones.
 * handleLaunchIntent marks view and pick launches as external on the ad manager, and
 * showExitInterstitial clears that mark again.
 */
package photo.view.hd.gallery.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.core.photo.editor.ImageEditLauncher;
import com.prisario.adv.AdConfig;
import com.prisario.adv.AdManager;
import com.prisario.adv.request.ExitAdRequest;
import com.prisario.adv.request.FeatureAdRequest;
import com.prisario.adv.request.MainAdRequest;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.GiftData;
import com.prisario.appwall.image.GiftImageLoader;
import com.lb.library.DebugConfig;

import java.util.List;

import photo.view.hd.gallery.R;

public class AdHelper {
    public static void initAds(Context context) {
        // Asks the shared manager to load ad content ahead of use.
        AdManager.getInstance().preload(context);
    }

    public static void initAdsAndAppWall(final Context context) {
        AppWallManager appWallManager = AppWallManager.getInstance();
        AppWallConfig appWallConfig = new AppWallConfig();
        appWallConfig.setDebug(DebugConfig.debug);
        // Limits the app wall configuration to a maximum count of 5.
        appWallConfig.setMaxCount(5);
        appWallManager.init(context, appWallConfig);
        AdManager.getInstance().init(context, new AdConfig());
        // The show methods below refer to exactly these slot strings.
        AdManager.getInstance().registerAds("ADMOB_INTERSTITIAL_MAIN", "ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_INTERSTITIAL_EXIT");
        if (DebugConfig.debug) {
            AdManager.getInstance().enableDebug();
        }

        ImageEditLauncher.setGiftViewCreator(new ImageEditLauncher.GiftViewCreator() {
            @Override
            public void createGiftView(ViewGroup viewGroup) {
                // Gift data can be null, for example before the app wall has any; then nothing is
                // added and the group stays unchanged.
                GiftData wallData = AppWallManager.getInstance().getGiftData();
                if (wallData != null) {
                    List<GiftEntity> list = wallData.query(new GiftData.Filter() {
                        @Override
                        public boolean matches(GiftEntity item) {
                            // Matches entries that are unavailable, already installed, or whose
                            // category is not "photoeditor"; how query applies a match is decided
                            // by GiftData.
                            return !item.isAvailable() || item.isInstalled() || !"photoeditor".equals(item.getCategory());
                        }
                    });
                    // Only the first returned entry becomes a button, and an empty result adds no
                    // view.
                    if (!list.isEmpty()) {
                        final GiftEntity entity = list.get(0);
                        Context context = viewGroup.getContext();
                        // Inflated without a parent, so the layout params passed to addView below
                        // decide its size.
                        final View view = LayoutInflater.from(context).inflate(R.layout.photo_editor_gift_layout, null, false);
                        ImageView iconView = view.findViewById(R.id.btn_icon);
                        TextView nameView = view.findViewById(R.id.btn_name);
                        nameView.setText(entity.getTitle());
                        GiftImageLoader.load(iconView, entity.getIconPath(), context.getResources().getDrawable(R.drawable.gift_default_icon));
                        // Index 0 puts the button first in the group, one image_button_w wide and
                        // as tall as the group.
                        viewGroup.addView(view, 0, new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.image_button_w), LinearLayout.LayoutParams.MATCH_PARENT));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry captured above is handed back to the app wall when the
                                // button is tapped.
                                AppWallManager.getInstance().openGift(entity);
                            }
                        });

                    }
                }
            }
        });


    }

    public static void destroyAds(Context context) {
        AdManager.getInstance().release(context);
    }

    public static void showMainInterstitial(Activity activity, Runnable failCallback) {
        AdManager adManager = AdManager.getInstance();
        MainAdRequest request = new MainAdRequest(activity);
        request.setShowLoading(true);
        // The callback goes into the request, and the ad manager decides when it runs.
        request.setCallback(failCallback);
        adManager.show("ADMOB_INTERSTITIAL_MAIN", request);
    }

    public static void showExitInterstitial(Activity activity, Runnable closeCallback) {
        AdManager adManager = AdManager.getInstance();
        ExitAdRequest request = new ExitAdRequest(activity);
        request.setShowLoading(true);
        // The exit ad is shown as non-cancelable, unlike the main request, which leaves the
        // default.
        request.setCancelable(false);
        request.setCallback(closeCallback);
        adManager.show("ADMOB_INTERSTITIAL_EXIT", request);
        // Resets the flag set by handleLaunchIntent.
        AdManager.getInstance().setExternalLaunch(false);
    }

    public static void showFeatureInterstitial(Activity activity, boolean preLoadNext, Runnable closeCallback) {
        AdManager adManager = AdManager.getInstance();
        // preLoadNext true gives the tag "main" and frequency 3; false gives "extra" and frequency
        // 2.
        FeatureAdRequest request = new FeatureAdRequest(activity, "gallery", preLoadNext ? "main" : "extra");
        request.setFrequency(preLoadNext ? 3 : 2);
        adManager.show("ADMOB_INTERSTITIAL_FEATURES", request.withCallback(closeCallback));
    }

    public static void handleLaunchIntent(Intent intent) {
        // A null intent or any other action leaves the external launch flag as it is.
        if (intent != null && ("android.intent.action.VIEW".equals(intent.getAction()) || "android.intent.action.GET_CONTENT".equals(intent.getAction()) ||
                "android.intent.action.PICK".equals(intent.getAction()))) {

            // Sets the flag only when it is not already set, so repeated view intents do not write
            // it again.
            if (!AdManager.getInstance().isExternalLaunch()) {
                AdManager.getInstance().setExternalLaunch(true);
            }
        }
    }

    public static void reserved(boolean value) {
    }

    public static void showBanner(Activity activity) {
        // Shows the banner with a null second argument.
        AdManager.getInstance().showBanner(activity, null);
    }
}
