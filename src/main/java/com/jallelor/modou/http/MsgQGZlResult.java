/*
 * Holds an int status, an info string and a list of DataBean entries, each with the ints id, yid
 * and isread and three strings.
 */
package com.jallelor.modou.http;

import java.util.List;

public class MsgQGZlResult {
    public MsgQGZlResult() { }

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
         * Unlike MsgGZMeResult, id is an int here, so logic shared between the two must not assume
         * one id type.
         */
        private int id;
        private int yid;
        /**
         * A plain int copied in and out unchanged; 0 when unset.
         */
        private int isread;
        private String headSrc;
        private String nick;
        private String note;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getYid() { return yid; }
        public void setYid(int yid) { this.yid = yid; }
        public int getIsread() { return isread; }
        public void setIsread(int isread) { this.isread = isread; }
        public String getHeadSrc() { return headSrc; }
        public void setHeadSrc(String headSrc) { this.headSrc = headSrc; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }
}
