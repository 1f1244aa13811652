/*
 * Callback interface that receives update progress as a string.
 */
package com.quatero.cloudgame.service.update;

public interface UpdateProgressNotify {

    void onNotify(String progress);

}
