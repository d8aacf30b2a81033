/*
 * Holds an int status, an info string and a DataBean wrapping a list of TiezBean entries, reached
 * through getData().getTiez(). Its TiezBean is the widest entry in these beans: the eight fields
 * of QuanListResult's TiezBean plus tpname and content.
 */
package com.jallelor.modou.http;

import java.util.List;

public class ResponeListlResult {
    public ResponeListlResult() { }

    private int status;
    private String info;
    /**
     * Null until setData is called.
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
         * Null until setTiez is called; stored by reference, so later changes to the passed list
         * show through getTiez.
         */
        private List<TiezBean> tiez;

        public List<TiezBean> getTiez() { return tiez; }
        public void setTiez(List<TiezBean> tiez) { this.tiez = tiez; }

        public static class TiezBean {
            public TiezBean() { }

            private String tid;
            private String aid;
            private String img;
            /**
             * The only int in the entry; reads 0 when unset.
             */
            private int type;
            private String title;
            /**
             * tpname and content are extra to QuanListResult's entry, so the two TiezBean classes
             * can't be swapped.
             */
            private String tpname;
            private String nick;
            private String readnum;
            /**
             * updatetime is a String; passing it to a unix-seconds parser requires it to hold a
             * number.
             */
            private String updatetime;
            private String content;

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
            public String getReadnum() { return readnum; }
            public void setReadnum(String readnum) { this.readnum = readnum; }
            public String getUpdatetime() { return updatetime; }
            public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
            public String getContent() { return content; }
            public void setContent(String content) { this.content = content; }
        }
    }
}
