/*
 * Callback interface that receives one CGHttpResponse through its callBack method.
 */
package com.quatero.cloudgame.service.mtop;

public interface CGHttpCallBack {
    void callBack(CGHttpResponse response);
}
