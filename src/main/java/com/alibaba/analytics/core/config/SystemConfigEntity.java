/*
 * Maps one key/value row of the utap_system table, with each field bound to a column by
 * annotation.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.db.DbEntity;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.TableName;

@TableName("utap_system")
public class SystemConfigEntity extends DbEntity {
    @Column("key")
    protected String key;
    @Column("value")
    protected String value;
}
