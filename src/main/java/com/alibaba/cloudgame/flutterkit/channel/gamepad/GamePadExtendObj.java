/*
 * Extends the custom gamepad event with a join code, a type, the raw Android motion or key event
 * and an operation id, so one object carries both platform input and the fields the game core
 * reads. The constructor sets the inherited playerIndex to -1. toString prints both its own and
 * the inherited fields for logging.
 */
package com.alibaba.cloudgame.flutterkit.channel.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;

public class GamePadExtendObj extends CGCustomGamepadEventObj {
    public String joinCode;
    public int type;


    public MotionEvent motionEvent;
    public KeyEvent keyEvent;
    public String operateUuid;

    public GamePadExtendObj() {
        playerIndex = -1;
    }



    @Override
    public String toString() {
        return "GamePadExtendObj{" +
                "joinCode='" + joinCode + '\'' +
                ", playerIndex=" + playerIndex +
                ", keyEvent=" + keyEvent +
                ", type=" + type +
                ", operateUuid='" + operateUuid + '\'' +
                ", motionEvent=" + motionEvent +
                ", event=" + event +
                ", action=" + action +
                ", xValue=" + xValue +
                ", yValue=" + yValue +
                ", source='" + source + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                '}';
    }
}
