/*
 * A plain bean with a public no-arg constructor and a getter and setter for each private field,
 * holding three int values and two strings with no logic or checks of its own.
 */
package com.jallelor.modou.http;

public class HelperVersionResult {
    public HelperVersionResult() { }

    private int status;
    private String info;
    /**
     * Like status and mustdownload, an int that reads 0 until set, so an unset value can't be told
     * apart from an explicit 0.
     */
    private int is_update;
    private int mustdownload;
    private String linkurl;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getIs_update() { return is_update; }
    public void setIs_update(int is_update) { this.is_update = is_update; }
    public int getMustdownload() { return mustdownload; }
    public void setMustdownload(int mustdownload) { this.mustdownload = mustdownload; }
    public String getLinkurl() { return linkurl; }
    public void setLinkurl(String linkurl) { this.linkurl = linkurl; }
}
