// Stand-in for the app wall SDK's gift-count listener.
package com.prisario.appwall.model.gift;

public interface GiftCountListener {
    void onGiftCountChanged();
}
