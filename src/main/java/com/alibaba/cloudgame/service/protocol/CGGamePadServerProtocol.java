package com.alibaba.cloudgame.service.protocol;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Sends physical gamepad input to the game.
 */
public interface CGGamePadServerProtocol {
    void dispatchGenericMotionEventGP(MotionEvent event, int playerIndex, String hid);

    void dispatchKeyEventGP(KeyEvent event, int playerIndex, String hid);
}
