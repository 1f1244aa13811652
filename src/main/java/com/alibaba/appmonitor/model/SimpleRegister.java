/*
 * Deprecated register record holding only a measure set, with no dimensions and commit detail off.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.mtl.appmonitor.model.MeasureSet;

@Deprecated
public class SimpleRegister extends RegisterRecord {

	public SimpleRegister(String module, String monitorPoint, MeasureSet measureSet) {
		super(module, monitorPoint, measureSet, null, false);
	}
}
