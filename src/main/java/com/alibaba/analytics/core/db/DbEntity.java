package com.alibaba.analytics.core.db;

/**
 * Base of the classes DBMgr stores. Each table gets a row id column "_id" besides the entity's
 * @Column fields.
 */
public abstract class DbEntity {
}
