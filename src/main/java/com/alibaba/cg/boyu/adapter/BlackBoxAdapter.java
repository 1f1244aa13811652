/*
 * Holds one string in memory, empty until it is set; setBlackBox replaces it with whatever is
 * given, null included.
 */
package com.alibaba.cg.boyu.adapter;

import com.quatero.cloudgame.service.td.TDSDKProtocol;

public class BlackBoxAdapter implements TDSDKProtocol {

    private String blackBox = "";

    @Override
    public String getBlackBox() {
        return blackBox;
    }

    @Override
    public void setBlackBox(String blackBox) {
        this.blackBox = blackBox;
    }
}
