package com.alibaba.cloudgame.service.protocol;

/**
 * Read-only state of the running game, offered by the game core plug-in.
 */
public interface CGGameInfoProtocol {
    String getRegionCode();

    String getGamePadData(int playerIdx);

    String getCurrentControllerList();

    String getGameSession();
}
