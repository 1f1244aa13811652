/*
 * Stand-in for the error reporter SDK's report (outside code, not served).
 */
package com.alibaba.ha.bizerrorreporter.module;

public class BizErrorModule {
    public AggregationType aggregationType;
    public String businessType;
    public String exceptionCode;
    public String exceptionId;
    public String exceptionDetail;
    public Thread thread;
    public Throwable throwable;
    public String exceptionArg1;
    public String exceptionArg2;
}
