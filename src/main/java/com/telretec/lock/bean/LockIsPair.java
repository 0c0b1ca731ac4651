/*
 * Wraps the param list of LockCanPair entries; in the sample reply, each entry has an isaccpt flag
 * and a lockclass code such as 09.
 */
package com.telretec.lock.bean;

import java.util.ArrayList;

public class LockIsPair {


    /**
     * param : [{"isaccpt":true,"lockclass":"09"},{"isaccpt":true,"lockclass":"06"},{"isaccpt":true,"lockclass":"00"},{"isaccpt":false,"lockclass":"09"}]
     */

    ArrayList<LockCanPair> param;

    public ArrayList<LockCanPair> getParam() {
        return param;
    }

    public void setParam(ArrayList<LockCanPair> param) {
        this.param = param;
    }

}
