/*
 * A bean with an int status, an info string and a single int data value; unset ints read 0.
 */
package com.jallelor.modou.http;

public class ISGZResult {
    public ISGZResult() { }

    private int status;
    private String info;
    private int data;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getData() { return data; }
    public void setData(int data) { this.data = data; }
}
