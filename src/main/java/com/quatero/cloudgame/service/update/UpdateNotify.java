/*
 * Callback interface that receives one update check result as a string.
 */
package com.quatero.cloudgame.service.update;

public interface UpdateNotify {

    void notifyUpdateResult(String result);
}
