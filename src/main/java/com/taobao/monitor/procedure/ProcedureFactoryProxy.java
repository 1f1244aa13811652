/*
 * Shared through the single PROXY instance, this factory builds each procedure as a fresh
 * ProcedureImpl from the topic and config it is given.
 */
package com.taobao.monitor.procedure;

public class ProcedureFactoryProxy {
    public static final ProcedureFactoryProxy PROXY = new ProcedureFactoryProxy();

    private ProcedureFactoryProxy() {
    }

    public IProcedure createProcedure(String topic, ProcedureConfig config) {
        return new ProcedureImpl(topic, config);
    }
}
