/*
 * Serializable holder pairing a gamepad event, created non-null with each instance, with a key
 * model that starts out null.
 */
package com.alibaba.cloudgame.flutterkit.channel.gamepad;

import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;

import java.io.Serializable;

public class CGGamePadKeyEventObj implements Serializable {
    public CGCustomGamepadEventObj gamepadEvent = new CGCustomGamepadEventObj();
    public CGKeyModel keyModel;
}
