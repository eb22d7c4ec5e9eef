package com.lb.library;

import java.io.Closeable;

public class CloseUtil {

    /**
     * Closes each of the given cursors, databases or streams, skipping nulls and ignoring errors.
     */
    public static void close(Closeable... items) {
        if (items == null) {
            return;
        }
        for (Closeable item : items) {
            if (item != null) {
                try {
                    item.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
