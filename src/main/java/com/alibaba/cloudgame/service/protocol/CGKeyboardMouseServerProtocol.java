package com.alibaba.cloudgame.service.protocol;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Sends keyboard and mouse input to the game.
 */
public interface CGKeyboardMouseServerProtocol {
    boolean isMousePid(MotionEvent event);

    void dispatchGenericMotionEventMouse(MotionEvent event);

    void dispatchKeyEventKeyboard(KeyEvent event);

    void defaultTouchEventMouse(MotionEvent event);
}
