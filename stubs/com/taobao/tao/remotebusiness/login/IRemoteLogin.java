/*
 * Stand-in for the mtop SDK's remote-login hook (outside code, not served); the passport protocol
 * hands one out, nothing here calls into it.
 */
package com.taobao.tao.remotebusiness.login;

public interface IRemoteLogin {
}
