/*
 * Describes one registered monitor point: its module, monitor point, dimension and measure sets,
 * and whether details are committed. It is persisted as a row, with the sets stored as JSON text.
 * The sets are parsed lazily from that text, so a record loaded from the database becomes usable
 * through getDimensionSet and getMeasureSet. Identity for equals and hashCode is key plus module
 * plus monitor point. fill and clean let ObjectPool reuse instances as temporary lookup keys.
 */
package com.alibaba.appmonitor.model;

import android.text.TextUtils;

import com.alibaba.analytics.core.db.DbEntity;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ingore;
import com.alibaba.analytics.core.db.annotation.TableName;
import com.alibaba.appmonitor.pool.Poolable;
import com.alibaba.appmonitor.sample.SampleManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.List;
import java.util.UUID;

@TableName(value = "stat_register_temp")
public class RegisterRecord extends DbEntity implements
		Poolable {

	@Column(value = "module")
	private String module;
	@Column(value = "monitor_point")
	private String monitorPoint;
	/**
	 * Parsed sets live only in memory; the JSON text columns are what gets stored.
	 */
	@Ingore
	private DimensionSet dimensionSet;
	@Ingore
	private MeasureSet measureSet;
	@Column(value = "measures")
	private String measures;
	@Column(value = "dimensions")
	private String dimensions;

	@Column(value = "is_commit_detail")
	private boolean commitDetail;

	/**
	 * Not persisted; of the shown code, only fill sets a non-null key.
	 */
	@Ingore
	private String key;
	@Ingore
	private String transactionId;
	@Ingore
	private final static String SEPARATOR = "$";
	
	@Deprecated
	public RegisterRecord() {}
	
	/**
	 * Takes both sets as JSON text, parsing them at once and keeping the text for the stored
	 * columns.
	 */
	@Deprecated
	protected RegisterRecord(String module, String monitorPoint,
			String measures, String dimensions, boolean isCommitDetail) {
		super();
		this.module = module;
		this.monitorPoint = monitorPoint;
		this.dimensionSet = JSON.parseObject(dimensions,
				DimensionSet.class);
		this.measureSet = JSON.parseObject(measures,
				MeasureSet.class);
		this.key = null;
		this.commitDetail = isCommitDetail;
		this.dimensions = dimensions;
		this.measures = measures;
	}

	public RegisterRecord(String module, String monitorPoint,
			MeasureSet measureSet, DimensionSet dimensionSet,
			boolean isCommitDetail) {
		super();
		this.module = module;
		this.monitorPoint = monitorPoint;
		this.dimensionSet = dimensionSet;
		this.measureSet = measureSet;
		this.key = null;
		this.commitDetail = isCommitDetail;
		// Dimension text is written only when a dimension set is given, while measures are always
		// serialized, so a SimpleRegister carries measures only.
		if (dimensionSet != null) {
			this.dimensions = JSON.toJSONString(dimensionSet);
		}
		this.measures = JSON.toJSONString(measureSet);
	}

	@Deprecated
	private Measure findMeasure(String name, List<Measure> list) {
		if (list != null) {
			for (Measure m : list) {
				if (TextUtils.equals(name, m.name)) {
					return m;
				}
			}
		}
		return null;
	}

	public boolean isValid(DimensionValueSet dimensions,
			MeasureValueSet measures) {
		// A missing set counts as valid; with neither set present every value set passes.
		// The getters parse the stored text of a record loaded from the database.
		boolean valid = true;
		if (getDimensionSet() != null) {
			valid = valid && getDimensionSet().valid(dimensions);
		}
		if (getMeasureSet() != null) {
			valid = valid && getMeasureSet().valid(measures);
		}
		return valid;
	}

	@Override
	public void clean() {
		module = null;
		monitorPoint = null;
		key = null;
		commitDetail = false;

		dimensionSet = null;
		measureSet = null;
		transactionId = null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RegisterRecord other = (RegisterRecord) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (module == null) {
			if (other.module != null)
				return false;
		} else if (!module.equals(other.module))
			return false;
		if (monitorPoint == null) {
			if (other.monitorPoint != null)
				return false;
		} else if (!monitorPoint.equals(other.monitorPoint))
			return false;
        return true;
	}

	@Override
	public void fill(Object... argv) {
		module = (String) argv[0];
		monitorPoint = (String) argv[1];
		if (argv.length > 2) {
			key = (String) argv[2];
		}
	}

	public String getModule() {
		return module;
	}

    /**
     * Built once until cleared, as a random UUID followed by $m$p for module m and point p. The
     * method is synchronized so concurrent callers get the same id.
     */
    public synchronized String getTransactionId() {
    	if(transactionId == null) {
        	transactionId = UUID.randomUUID().toString() + SEPARATOR + module + SEPARATOR + monitorPoint;	
    	}
        return transactionId;
    }

	@Override
    public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((module == null) ? 0 : module.hashCode());
		result = prime * result
				+ ((monitorPoint == null) ? 0 : monitorPoint.hashCode());
        return result;
    }

	public DimensionSet getDimensionSet() {
		// Parses only when no set is cached and the text is non-empty; otherwise the cached value,
		// possibly null, is returned.
		if(dimensionSet == null) {
        	if (!TextUtils.isEmpty(dimensions)) {
        		dimensionSet = JSON.parseObject(dimensions,
        				DimensionSet.class);
        	}
		}
		return dimensionSet;
	}

	public MeasureSet getMeasureSet() {
		// Same lazy parse as getDimensionSet, from the measures text.
		if(measureSet == null) {
        	if (!TextUtils.isEmpty(measures)) {
                measureSet = JSON.parseObject(measures,
                		MeasureSet.class);
        	}
		}
		return measureSet;
	}

	public String getMonitorPoint() {
		return monitorPoint;
	}

	public synchronized boolean needDetail() {
		// Detail is forced when registered with commit detail; otherwise SampleManager decides for
		// this module and monitor point.
		return commitDetail
				|| SampleManager.getInstance().isDetail(module, monitorPoint);
	}
	
	/**
	 * The next getTransactionId call then generates a fresh id.
	 */
	public void clearTransactionId() {
		transactionId = null;
	}

}
