package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * The app's listener the game core asks before it opens the remote file channel.
 */
public interface CGRemoteBusUserNotifyListener {
}
