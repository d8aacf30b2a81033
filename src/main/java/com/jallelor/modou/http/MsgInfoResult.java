/*
 * Holds an int status, an info string and a DataBean of four counts: msgNum, tieNum, guanzNum and
 * yaoNum.
 */
package com.jallelor.modou.http;

public class MsgInfoResult {
    public MsgInfoResult() { }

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
         * All four counts are Strings, so code that adds or compares them must parse them first
         * and handle null when one was never set.
         */
        private String msgNum;
        private String tieNum;
        private String guanzNum;
        private String yaoNum;

        public String getMsgNum() { return msgNum; }
        public void setMsgNum(String msgNum) { this.msgNum = msgNum; }
        public String getTieNum() { return tieNum; }
        public void setTieNum(String tieNum) { this.tieNum = tieNum; }
        public String getGuanzNum() { return guanzNum; }
        public void setGuanzNum(String guanzNum) { this.guanzNum = guanzNum; }
        public String getYaoNum() { return yaoNum; }
        public void setYaoNum(String yaoNum) { this.yaoNum = yaoNum; }
    }
}
