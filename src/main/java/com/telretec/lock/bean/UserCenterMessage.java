/*
 * Reply envelope with Success, Msg and Code, plus a single Data item that holds an id, a title and
 * an isChecked flag.
 */
package com.telretec.lock.bean;

public class UserCenterMessage {
    /**
     * "msglist":{"id":"12","title":"锁断电了警告","istoday":null}
     */

    public boolean Success;
    public String Msg;
    public int Code;
    public Data data;


    /**
     * id : 12
     * title : 锁断电了警告
     * time :
     */
    public static class Data {
        public int id;
        public String title;
        public boolean isChecked;
    }


}
