package com.prisario.photoeditor.entity;

import java.util.List;

/**
 * The download catalogue (JSON, read with Gson): sticker groups and background groups. Urls are
 * relative to DownloadUrls.baseUrl.
 */
public class DownloadBean {
    private List<GroupBean> stickers;
    private List<GroupBean> backgrounds;

    public List<GroupBean> getStickers() {
        return stickers;
    }

    public List<GroupBean> getBackgrounds() {
        return backgrounds;
    }

    public static class GroupBean {
        private String group_name;
        private String group_bg_url;
        private String preview_bg_url;
        /** Bytes of all the group's files, as text. */
        private String totalSize;
        private List<DataListBean> dataList;

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_bg_url() {
            return group_bg_url;
        }

        public String getPreview_bg_url() {
            return preview_bg_url;
        }

        public String getTotalSize() {
            return totalSize;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        public static class DataListBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
