/*
 * Holds a reply whose data is one object bundling three lists: timg entries each holding an imgurl
 * string, tietype entries and tuij entries. Beside status and info it has no logic. Each list the
 * reply leaves out stays null, so each one needs its own check before use.
 */
package com.jallelor.modou.http;

import java.util.List;

public class ContentListResult {
    public ContentListResult() { }

    private int status;
    private String info;
    /**
     * A single DataBean, not a list; it is null when the reply has no data, and getTimg and the
     * other getters must not be called on it then.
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

        private List<TimgBean> timg;
        private List<TietypeBean> tietype;
        private List<TuijBean> tuij;

        public List<TimgBean> getTimg() { return timg; }
        public void setTimg(List<TimgBean> timg) { this.timg = timg; }
        public List<TietypeBean> getTietype() { return tietype; }
        public void setTietype(List<TietypeBean> tietype) { this.tietype = tietype; }
        public List<TuijBean> getTuij() { return tuij; }
        public void setTuij(List<TuijBean> tuij) { this.tuij = tuij; }

        /**
         * Wraps just one imgurl String per entry.
         */
        public static class TimgBean {
            public TimgBean() { }

            private String imgurl;

            public String getImgurl() { return imgurl; }
            public void setImgurl(String imgurl) { this.imgurl = imgurl; }
        }

        /**
         * Has the same tpid, tpname and ticon as AllQuanResult.DataBean, plus timg, which here is
         * a single String while DataBean.timg is a list of TimgBean.
         */
        public static class TietypeBean {
            public TietypeBean() { }

            private int tpid;
            private String tpname;
            private String ticon;
            private String timg;

            public int getTpid() { return tpid; }
            public void setTpid(int tpid) { this.tpid = tpid; }
            public String getTpname() { return tpname; }
            public void setTpname(String tpname) { this.tpname = tpname; }
            public String getTicon() { return ticon; }
            public void setTicon(String ticon) { this.ticon = ticon; }
            public String getTimg() { return timg; }
            public void setTimg(String timg) { this.timg = timg; }
        }

        /**
         * tid, aid and hfnum are Strings, so numeric use needs parsing; type is an int that reads
         * 0 when unset.
         */
        public static class TuijBean {
            public TuijBean() { }

            private String tid;
            private String aid;
            private String img;
            private int type;
            private String title;
            private String tpname;
            private String nick;
            private String hfnum;

            public String getTid() { return tid; }
            public void setTid(String tid) { this.tid = tid; }
            public String getAid() { return aid; }
            public void setAid(String aid) { this.aid = aid; }
            public String getImg() { return img; }
            public void setImg(String img) { this.img = img; }
            public int getType() { return type; }
            public void setType(int type) { this.type = type; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public String getTpname() { return tpname; }
            public void setTpname(String tpname) { this.tpname = tpname; }
            public String getNick() { return nick; }
            public void setNick(String nick) { this.nick = nick; }
            public String getHfnum() { return hfnum; }
            public void setHfnum(String hfnum) { this.hfnum = hfnum; }
        }
    }
}
