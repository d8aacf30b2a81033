/*
 * Holds an int status, an info string and a list of DataBean entries of seven strings each. The
 * entry matches HotListResult's, except that it has tpname in place of the int type and
 * updatetime.
 */
package com.jallelor.modou.http;

import java.util.List;

public class MyCangListlResult {
    public MyCangListlResult() { }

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
         * Both tid and aid are Strings; any numeric use needs parsing.
         */
        private String tid;
        private String aid;
        private String img;
        private String tpname;
        private String title;
        private String nick;
        /**
         * readnum is a String too, kept exactly as set.
         */
        private String readnum;

        public String getTid() { return tid; }
        public void setTid(String tid) { this.tid = tid; }
        public String getAid() { return aid; }
        public void setAid(String aid) { this.aid = aid; }
        public String getImg() { return img; }
        public void setImg(String img) { this.img = img; }
        public String getTpname() { return tpname; }
        public void setTpname(String tpname) { this.tpname = tpname; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getReadnum() { return readnum; }
        public void setReadnum(String readnum) { this.readnum = readnum; }
    }
}
