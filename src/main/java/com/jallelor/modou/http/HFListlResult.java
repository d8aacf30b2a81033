/*
 * Plain holder for a list reply of entries with tid, aid, headSrc, nick, updatetime, content and
 * znum, alongside status and info.
 */
package com.jallelor.modou.http;

import java.util.List;

public class HFListlResult {
    public HFListlResult() { }

    private int status;
    private String info;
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
         * tid is a String and aid an int, while ContentListResult.TuijBean keeps both as Strings,
         * so comparing the two needs a conversion.
         */
        private String tid;
        private int aid;
        private String headSrc;
        private String nick;
        /**
         * updatetime is kept as a String, so any date arithmetic must parse it first.
         */
        private String updatetime;
        private String content;
        /**
         * znum is a String as well: numeric use needs parsing, and compared as text "10" sorts
         * before "9".
         */
        private String znum;

        public String getTid() { return tid; }
        public void setTid(String tid) { this.tid = tid; }
        public int getAid() { return aid; }
        public void setAid(int aid) { this.aid = aid; }
        public String getHeadSrc() { return headSrc; }
        public void setHeadSrc(String headSrc) { this.headSrc = headSrc; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getUpdatetime() { return updatetime; }
        public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getZnum() { return znum; }
        public void setZnum(String znum) { this.znum = znum; }
    }
}
