/*
 * Immutable settings for one procedure: Builder's chained setters collect the values, and build()
 * copies them into final fields. Each flag defaults to false and the parent to null when its
 * setter is never called, and a Builder can be reused for further builds.
 */
package com.taobao.monitor.procedure;

public class ProcedureConfig {
    final boolean independent;
    /**
     * When true, ProcedureImpl.end() writes the procedure as JSON through LoggerProxy.
     */
    final boolean upload;
    /**
     * Has an effect only with a non-null parent: on end, the stage times go to that parent as one
     * event.
     */
    final boolean parentNeedStats;
    /**
     * The procedure that gets the stage event on end; null means there is none.
     */
    final IProcedure parent;

    private ProcedureConfig(Builder builder) {
        independent = builder.independent;
        upload = builder.upload;
        parentNeedStats = builder.parentNeedStats;
        parent = builder.parent;
    }

    public static class Builder {
        private boolean independent;
        private boolean upload;
        private boolean parentNeedStats;
        private IProcedure parent;

        public Builder setIndependent(boolean independent) {
            this.independent = independent;
            return this;
        }

        public Builder setUpload(boolean upload) {
            this.upload = upload;
            return this;
        }

        public Builder setParentNeedStats(boolean parentNeedStats) {
            this.parentNeedStats = parentNeedStats;
            return this;
        }

        public Builder setParent(IProcedure parent) {
            this.parent = parent;
            return this;
        }

        public ProcedureConfig build() {
            return new ProcedureConfig(this);
        }
    }
}
