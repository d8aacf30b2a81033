/*
 * Plain holder for a list reply: status, info and a list of entries with tpid, tpname and ticon,
 * filled through no-argument constructors and setters.
 */
package com.jallelor.modou.http;

import java.util.List;

public class AllQuanResult {
    public AllQuanResult() { }

    private int status;
    private String info;
    private List<DataBean> data;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public List<DataBean> getData() { return data; }
    public void setData(List<DataBean> data) { this.data = data; }

    /**
     * Unset fields read 0 for tpid and null for the Strings; a missing data list stays null, so
     * callers check it before iterating.
     */
    public static class DataBean {
        public DataBean() { }

        private int tpid;
        private String tpname;
        private String ticon;

        public int getTpid() { return tpid; }
        public void setTpid(int tpid) { this.tpid = tpid; }
        public String getTpname() { return tpname; }
        public void setTpname(String tpname) { this.tpname = tpname; }
        public String getTicon() { return ticon; }
        public void setTicon(String ticon) { this.ticon = ticon; }
    }
}
