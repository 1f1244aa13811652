package com.alibaba.cloudgame.service.protocol;

import android.view.View;

/**
 * The SDK's on-screen gamepad (gamepad plug-in).
 */
public interface CGGamePadProtocol {
    void setPlayerIdx(int playerIdx);

    void setKeyBoardData(String data);

    String getKeyLayoutInfo();

    void reset();

    View getGamePadView();
}
