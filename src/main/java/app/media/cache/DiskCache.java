package app.media.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named cache of byte records keyed by a long id. Each record keeps the timestamp it was stored
 * with; a record older than the timestamp asked for is stale and not returned. Records live in
 * memory, least recently used dropped first once the cache holds more than MAX_BYTES.
 */
public class DiskCache {

    private static final int MAX_BYTES = 4 * 1024 * 1024;

    private final String name;
    private final LinkedHashMap<Long, Record> records = new LinkedHashMap<>(16, 0.75f, true);
    private int bytes;

    public DiskCache(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized byte[] get(long key, long timestamp) {
        Record record = records.get(key);
        if (record == null || record.timestamp < timestamp) {
            return null;
        }
        return record.data;
    }

    public synchronized void put(long key, byte[] data, long timestamp) {
        if (data == null) {
            delete(key);
            return;
        }
        Record old = records.put(key, new Record(data, timestamp));
        if (old != null) {
            bytes -= old.data.length;
        }
        bytes += data.length;
        Iterator<Map.Entry<Long, Record>> iterator = records.entrySet().iterator();
        while (bytes > MAX_BYTES && iterator.hasNext()) {
            Map.Entry<Long, Record> eldest = iterator.next();
            if (eldest.getKey() == key) {
                continue;
            }
            bytes -= eldest.getValue().data.length;
            iterator.remove();
        }
    }

    public synchronized void delete(long key) {
        Record old = records.remove(key);
        if (old != null) {
            bytes -= old.data.length;
        }
    }

    public synchronized void clear() {
        records.clear();
        bytes = 0;
    }

    private static final class Record {
        final byte[] data;
        final long timestamp;

        Record(byte[] data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }
    }
}
