// Stand-in for the app wall SDK's gift list. It holds no entries.
package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftData {

    private final List<GiftEntity> gifts = new ArrayList<>();

    /**
     * Returns the entries the filter does not drop.
     */
    public List<GiftEntity> query(Filter filter) {
        List<GiftEntity> result = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            if (!filter.matches(gift)) {
                result.add(gift);
            }
        }
        return result;
    }

    public interface Filter {
        /**
         * True for an entry to drop.
         */
        boolean matches(GiftEntity item);
    }
}
