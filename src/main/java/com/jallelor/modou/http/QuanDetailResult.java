/*
 * Holds an int status, an info string and one DataBean of seven strings, including title, content
 * and two image fields, img and timg.
 */
package com.jallelor.modou.http;

public class QuanDetailResult {
    public QuanDetailResult() { }

    private int status;
    private String info;
    /**
     * Null until setData is called.
     */
    private DataBean data;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public DataBean getData() { return data; }
    public void setData(DataBean data) { this.data = data; }

    public static class DataBean {
        public DataBean() { }

        private String title;
        /**
         * updatetime is a String; code that formats it as unix seconds, for example with
         * ActivityCollector.ActivityCloser.formatTime, must pass a number, or parsing throws.
         */
        private String updatetime;
        private String tpname;
        private String content;
        /**
         * znum is a String count, stored unchanged.
         */
        private String znum;
        private String img;
        private String timg;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getUpdatetime() { return updatetime; }
        public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
        public String getTpname() { return tpname; }
        public void setTpname(String tpname) { this.tpname = tpname; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getZnum() { return znum; }
        public void setZnum(String znum) { this.znum = znum; }
        public String getImg() { return img; }
        public void setImg(String img) { this.img = img; }
        public String getTimg() { return timg; }
        public void setTimg(String timg) { this.timg = timg; }
    }
}
