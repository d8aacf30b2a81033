/*
 * Plain holder for a list reply of entries with id, headSrc, nick, note and isDispGZ, alongside
 * status and info.
 */
package com.jallelor.modou.http;

import java.util.List;

public class GZListResult {
    public GZListResult() { }

    private int status;
    private String info;
    /**
     * Null when the reply has no data list; an empty list differs from that and iterates to
     * nothing.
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

        private int id;
        private String headSrc;
        private String nick;
        private String note;
        /**
         * An int that reads 0 when unset; FSListResult.DataBean repeats it alongside hasgz.
         */
        private int isDispGZ;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getHeadSrc() { return headSrc; }
        public void setHeadSrc(String headSrc) { this.headSrc = headSrc; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public int getIsDispGZ() { return isDispGZ; }
        public void setIsDispGZ(int isDispGZ) { this.isDispGZ = isDispGZ; }
    }
}
