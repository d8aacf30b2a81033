/*
 * A mutable row of id, name and an isCheck flag, which starts false.
 */
package com.jallelor.modou.http;

public class FriendsListResult {
    public String id;
    public String name;
    public boolean isCheck;
}
