/*
 * Holds an int status, an info string and a DataBean with a single String src.
 */
package com.jallelor.modou.http;

public class UploadImgResult {
    public UploadImgResult() { }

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

        /**
         * Null when never set, and data is null until setData is called, so getData().getSrc()
         * needs both checks.
         */
        private String src;

        public String getSrc() { return src; }
        public void setSrc(String src) { this.src = src; }
    }
}
