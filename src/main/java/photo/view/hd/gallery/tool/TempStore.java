/*
 * Process-wide static map that hands objects between components by string key.
 */
package photo.view.hd.gallery.tool;

import java.util.HashMap;
import java.util.Map;

public class TempStore {
    private static final Map<String, Object> cache = new HashMap();

    public static void put(String key, Object data) {
        cache.put(key, data);
    }


    /**
     * 取出缓存的对象
     * @param key       保存的key
     * @param immediatelyRelease 立即释放标识符，true立即释放
     * @return 引用对象
     */
    public static Object take(String key, boolean immediatelyRelease) {
        Object data;
        if(immediatelyRelease){
            // remove both returns and drops the entry, so it can be taken only once; a missing key
            // gives null.
            data = cache.remove(key);
        }else {
            data = cache.get(key);
        }

        return data;
    }
}
