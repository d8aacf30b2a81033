/*
 * Plain holder for a list reply of entries with nick, note and score, alongside status and info.
 */
package com.jallelor.modou.http;

import java.util.List;

public class DaRenListResult {
    public DaRenListResult() { }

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

        private String nick;
        private String note;
        /**
         * score is a String, so sorting or summing needs parsing first; compared as text, "10"
         * orders before "9".
         */
        private String score;

        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public String getScore() { return score; }
        public void setScore(String score) { this.score = score; }
    }
}
