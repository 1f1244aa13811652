/*
 * Base for store writers; each subclass instance captures CommonStore.instance() once, at
 * construction.
 */
package com.taobao.application.common.lifecycle;

import com.taobao.application.common.impl.CommonStore;

abstract class BasePreferenceWriter {
    protected final CommonStore preferences;

    BasePreferenceWriter() {
        preferences = CommonStore.instance();
    }
}
