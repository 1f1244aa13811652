package com.alibaba.cloudgame.service.model.gamepad;

import java.io.Serializable;

/**
 * Layout data of one virtual gamepad key, filled from the JSON the Flutter pad sends.
 */
public class CGKeyModel implements Serializable {
}
