package com.taobao.application.common;

/**
 * Base type of the page listeners kept by the lifecycle delegate.
 */
public interface IPageListener {
}
