/*
 * Holds an int status, an info string and a DataBean of three strings: url, share_url and
 * isUpdate.
 */
package com.jallelor.modou.http;

public class VersionUpdateesult {
    public VersionUpdateesult() { }

    private int status;
    private String info;
    private DataBean data;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        public DataBean() { }

        private String url;
        private String share_url;
        /**
         * isUpdate is a String, unlike the int is_update in HelperVersionResult, so code that
         * handles both must compare them differently.
         */
        private String isUpdate;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getShare_url() { return share_url; }
        public void setShare_url(String share_url) { this.share_url = share_url; }
        public String getIsUpdate() { return isUpdate; }
        public void setIsUpdate(String isUpdate) { this.isUpdate = isUpdate; }
    }
}
