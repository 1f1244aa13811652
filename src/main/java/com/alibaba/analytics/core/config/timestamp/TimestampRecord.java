/*
 * Row type for the timestamp_config table, holding one namespace and its timestamp string, which
 * the cache loads at startup and writes back whenever it stores.
 */
package com.alibaba.analytics.core.config.timestamp;

import com.alibaba.analytics.core.db.DbEntity;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.TableName;

@TableName(value = "timestamp_config")
public class TimestampRecord extends DbEntity {

    @Column(value  = "namespace")
    public String namespace;
    @Column(value  = "timestamp")
    public String timestamp;

    public TimestampRecord() {
    }

    public TimestampRecord(String namespace, String timestamp) {
        this.namespace = namespace;
        this.timestamp = timestamp;
    }
}
