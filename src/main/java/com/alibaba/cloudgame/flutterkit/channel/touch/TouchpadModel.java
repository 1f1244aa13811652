/*
 * Mutable record of one touchpad report: action code, x and y, caller id, and a sid that is -1
 * until a pointer slot is assigned.
 */
package com.alibaba.cloudgame.flutterkit.channel.touch;

import java.io.Serializable;

public class TouchpadModel implements Serializable {
    public int action;
    public int x;
    public int y;
    public int sid = -1;
    public int id;

    public TouchpadModel(){

    }

    @Override
    public String toString() {
        return "action:" + action + ", x:" + x + ", y:" + y + ", sid:" + sid + ", id:" + id;
    }
}
