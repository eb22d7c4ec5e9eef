/*
 * Maps downloadable items to local file paths named by the hash code of their full URL (base URL
 * plus the item's relative URL), and checks whether every such file exists in a folder.
 */
package app.photoeditor.util;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载缓存工具类 - 构建下载文件路径并检查文件是否已存在。
 */
public class DownloadCache {

    /**
     * 构建下载文件路径列表。
     *
     * @param data    数据列表（含 url 字段）
     * @param type    路径前缀类型：0 或 1，其它值不添加任何路径
     * @param folder  目录名
     */
    public static List<String> buildDownloadPaths(List<DownloadBean.GroupBean.DataListBean> data, String folder, int type) {
        List<String> paths = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean i : data) {
            String url = DownloadUrls.baseUrl + i.getUrl();
            // Types other than 0 and 1 add no entry, so the result can be shorter than data and
            // its indexes no longer line up with it.
            switch (type) {
                case 0:
                    paths.add(DownloadUrls.pathPrefix + folder + "/" + url.hashCode());
                    break;
                case 1:
                    paths.add(DownloadUrls.altPathPrefix + folder + "/" + url.hashCode());
                    break;
            }
        }
        return paths;
    }

    /**
     * 检查所有下载项是否都已存在于指定目录中。
     */
    public static boolean allDownloaded(List<DownloadBean.GroupBean.DataListBean> data, String folder) {
        // An empty list returns true; the loop stops at the first missing file.
        for (int i = 0; i < data.size(); i++) {
            String url = DownloadUrls.baseUrl + data.get(i).getUrl();
            if (!new File(folder + "/" + url.hashCode()).exists()) {
                return false;
            }
        }
        return true;
    }
}
