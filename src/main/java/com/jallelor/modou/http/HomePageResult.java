/*
 * Pairs an int code and an info string with one nested DataBean of six strings; every value is
 * stored and returned as given, with no parsing or validation.
 */
package com.jallelor.modou.http;

public class HomePageResult {
    public HomePageResult() { }

    /**
     * This bean carries code where the other result beans here carry status, so code that reads it
     * by name must use getCode.
     */
    private int code;
    private String info;
    /**
     * Stays null until setData is called, so callers must check it before reading the nested
     * fields.
     */
    private DataBean data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        public DataBean() { }

        private String status;
        private String imgurl;
        private String type;
        private String url;
        private String title;
        /**
         * Kept as a String, not an int, so any caller that needs it as a number has to parse it
         * itself.
         */
        private String tabIndex;

        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
        public String getImgurl() { return imgurl; }
        public void setImgurl(String imgurl) { this.imgurl = imgurl; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getTabIndex() { return tabIndex; }
        public void setTabIndex(String tabIndex) { this.tabIndex = tabIndex; }
    }
}
