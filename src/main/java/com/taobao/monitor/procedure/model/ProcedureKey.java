package com.taobao.monitor.procedure.model;

public class ProcedureKey {
    private final String name;
    private final long timestamp;

    public ProcedureKey(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    /**
     * Only the name counts; keys with the same name but different timestamps are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ProcedureKey.class != obj.getClass()) {
            return false;
        }
        String str = this.name;
        String str2 = ((ProcedureKey) obj).name;
        // a key without a name equals no other key
        return str != null && str.equals(str2);
    }

    /**
     * Hashes the name alone, matching equals; 0 when it is null.
     */
    public int hashCode() {
        String str = this.name;
        return str != null ? str.hashCode() : 0;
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
