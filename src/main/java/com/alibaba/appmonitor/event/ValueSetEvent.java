/*
 * Deprecated stat event offering accessors for dimension and measure value sets. The setters keep
 * nothing, and the getters, like getEventInfo, return null. clean defers to BaseEvent.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

/**
 * 事件上报时，提供了设置维度和性能指标值的接口
 */
@Deprecated
public class ValueSetEvent extends BaseEvent implements StatEvent {

	@Override
	public void clean() {
		super.clean();
	}

	/**
	 * @param measureValueSet
	 *            事件目标值集合
	 */
	public void setMeasureValueSet(MeasureValueSet measureValueSet) {
	}

	/**
	 * @param dimensionValueSet
	 *            事件维度值集合
	 */
	public void setDimensionValueSet(DimensionValueSet dimensionValueSet) {
	}

	/**
	 * @return 维度值集合
	 */
	public DimensionValueSet getDimensionValueSet() {
		return null;
	}

	/**
	 * @return 目标值集合
	 */
	public MeasureValueSet getMeasureValueSet() {
		return null;
	}

	@Override
	public EventInfo getEventInfo() {
		return null;
	}

}
