/*
 * Plain holder for a list reply of entries with an int id and a name, alongside status and info.
 */
package com.jallelor.modou.http;

import java.util.List;

public class ArtIndexResult {
    public ArtIndexResult() { }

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

        private int id;
        private String name;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        /**
         * Returns the name alone, so anything that renders a bean through toString, such as a list
         * or spinner adapter, shows just the name; a null name yields null.
         */
        @Override
        public String toString() { return name; }
    }
}
