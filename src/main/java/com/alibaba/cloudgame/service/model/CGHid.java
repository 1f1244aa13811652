package com.alibaba.cloudgame.service.model;

/**
 * Input devices the game core can switch on and off (setHidConfig / getHidConfig).
 */
public enum CGHid {
    HID_MOUSE("mouse"),
    HID_KEYBOARD("keyboard"),
    HID_PHYSICAL("physical"),
    HID_TOUCH("touch");

    private final String desc;

    CGHid(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
