// Stand-in for the app wall (gift apps) SDK. There are no gifts: the count is 0, no gift data,
// and opening the wall or a gift does nothing.
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.data.GiftData;
import com.prisario.appwall.model.gift.GiftCountListener;

import java.util.ArrayList;
import java.util.List;

public class AppWallManager {

    private static final AppWallManager instance = new AppWallManager();

    private final List<GiftCountListener> listeners = new ArrayList<>();

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return instance;
    }

    public void init(Context context, AppWallConfig config) {
    }

    public GiftData getGiftData() {
        return null;
    }

    public int getGiftCount() {
        return 0;
    }

    public void openGift(GiftEntity entity) {
    }

    public void openAppWall(Context context) {
    }

    public void addListener(GiftCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GiftCountListener listener) {
        listeners.remove(listener);
    }
}
