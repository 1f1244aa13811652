/*
 * Deprecated stat event: clean defers to BaseEvent, getValue always returns 0.0, setValue keeps
 * nothing and getEventInfo returns null.
 */
package com.alibaba.appmonitor.event;

/**
 * 主要用于统计数值
 */
@Deprecated
public class DoubleValueEvent extends BaseEvent implements StatEvent {
    @Override
    public void clean() {
        super.clean();
    }

    public double getValue() {
        return 0.0;
    }

    public void setValue(double value) {
    }

    @Override
    public EventInfo getEventInfo() {
        return null;
    }

}
