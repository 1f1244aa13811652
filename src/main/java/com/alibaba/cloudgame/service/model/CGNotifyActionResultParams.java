package com.alibaba.cloudgame.service.model;

/**
 * The app's answer to a command the game server sent; handed through to the game core as is.
 */
public class CGNotifyActionResultParams {
}
