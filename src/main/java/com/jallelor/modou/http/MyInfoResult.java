/*
 * Holds an int status, an info string and one DataBean for a single record: an int id and six
 * strings.
 */
package com.jallelor.modou.http;

public class MyInfoResult {
    public MyInfoResult() { }

    private int status;
    private String info;
    /**
     * Null until setData runs, so getData must be checked before reading nick, score or the
     * others.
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

        /**
         * The only int in the record; reads 0 when unset.
         */
        private int id;
        private String nick;
        private String note;
        private String headSrc;
        /**
         * score, myyqm and ttsort are Strings, stored and returned as given with no parsing.
         */
        private String score;
        private String myyqm;
        private String ttsort;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getNick() { return nick; }
        public void setNick(String nick) { this.nick = nick; }
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
        public String getHeadSrc() { return headSrc; }
        public void setHeadSrc(String headSrc) { this.headSrc = headSrc; }
        public String getScore() { return score; }
        public void setScore(String score) { this.score = score; }
        public String getMyyqm() { return myyqm; }
        public void setMyyqm(String myyqm) { this.myyqm = myyqm; }
        public String getTtsort() { return ttsort; }
        public void setTtsort(String ttsort) { this.ttsort = ttsort; }
    }
}
