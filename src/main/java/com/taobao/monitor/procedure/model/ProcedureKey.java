/*
 * Identifies a procedure by name and start time, but equality and hashing use only the name, so
 * two keys with the same name and different timestamps count as the same map key.
 */
package com.taobao.monitor.procedure.model;

public class ProcedureKey {
    private final String name;
    private final long timestamp;

    public ProcedureKey(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ProcedureKey.class != obj.getClass()) {
            return false;
        }
        // a key without a name equals no other key
        return this.name != null && this.name.equals(((ProcedureKey) obj).name);
    }

    public int hashCode() {
        // A null name hashes to 0; such a key equals only itself, which still agrees with equals.
        return this.name != null ? this.name.hashCode() : 0;
    }

    public String name() {
        return this.name;
    }

    public long timestamp() {
        return this.timestamp;
    }

    public String toString() {
        return this.name;
    }
}
