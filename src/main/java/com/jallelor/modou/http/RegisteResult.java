/*
 * Holds an int status, an info string and an untyped Object data, which is stored and returned as
 * given.
 */
package com.jallelor.modou.http;

public class RegisteResult {
    public RegisteResult() { }

    private int status;
    private String info;
    /**
     * Typed as Object, so callers must cast it to use it.
     */
    private Object data;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
