/*
 * Holds an int status, an info string and a DataBean of four counts: tieNum, fsNum, hfNum and
 * gzNum.
 */
package com.jallelor.modou.http;

public class MyNumberResult {
    public MyNumberResult() { }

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
         * Each count is a String, so arithmetic on them needs parsing first, and a count never set
         * reads null rather than 0.
         */
        private String tieNum;
        private String fsNum;
        private String hfNum;
        private String gzNum;

        public String getTieNum() { return tieNum; }
        public void setTieNum(String tieNum) { this.tieNum = tieNum; }
        public String getFsNum() { return fsNum; }
        public void setFsNum(String fsNum) { this.fsNum = fsNum; }
        public String getHfNum() { return hfNum; }
        public void setHfNum(String hfNum) { this.hfNum = hfNum; }
        public String getGzNum() { return gzNum; }
        public void setGzNum(String gzNum) { this.gzNum = gzNum; }
    }
}
