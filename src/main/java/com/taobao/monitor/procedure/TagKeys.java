package com.taobao.monitor.procedure;

import com.alibaba.cg.boyu.R;

/**
 * View tag keys read by the monitor.
 */
public class TagKeys {
    /**
     * A view tagged "valid_view" under this key counts as drawn, "invalid_view" as not drawn.
     */
    public static int viewValidityTag = R.id.apm_view_validity_tag;

    private TagKeys() {
    }
}
