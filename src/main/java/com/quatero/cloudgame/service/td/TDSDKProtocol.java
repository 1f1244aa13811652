/*
 * Interface with a setter and a getter for a blackBox string.
 */
package com.quatero.cloudgame.service.td;

public interface TDSDKProtocol {

    /**
     * 手动上报blackBox
     *
     * @param blackBox 上报的blackBox
     */
    void setBlackBox(String blackBox);

    String getBlackBox();
}
