/*
 * Holds an int status, an info string and a list of DataBean entries, each with the ints mid and
 * isread and the strings id, nick and content.
 */
package com.jallelor.modou.http;

import java.util.List;

public class SiXinResult {
    public SiXinResult() { }

    private int status;
    private String info;
    /**
     * Null until setData is called.
     */
    private List<DataBean> data;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    public static class DataBean {
        public DataBean() { }

        /**
         * mid is an int while id is a String, so the two are not interchangeable keys.
         */
        private int mid;
        /**
         * A plain int; 0 when unset.
         */
        private int isread;
        private String id;
        private String nick;
        private String content;

        public int getMid() { return mid; }
        public void setMid(int mid) { this.mid = mid; }
        public int getIsread() { return isread; }
        public void setIsread(int isread) { this.isread = isread; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
    }
}
