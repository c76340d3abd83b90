/*
 * Embeddable composite key for the link between a mining scope and a KPI. It uses primitive ids,
 * compares them by value, and hashes both, so equal pairs share a hash code.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class MiningScopeKpiId implements Serializable {

	/**
	 * Primitive longs cannot be null, so a key made with the no-argument constructor holds 0 for
	 * both parts.
	 */
	private long scopeId;
	private long kpiId;

	public MiningScopeKpiId() {
	}

	public MiningScopeKpiId(long scopeId, long kpiId) {
		this.scopeId = scopeId;
		this.kpiId = kpiId;
	}

	@Column(name = "mining_scope_id")
	public long getScopeId() {
		return scopeId;
	}

	public void setScopeId(long scopeId) {
		this.scopeId = scopeId;
	}

	@Column(name = "mining_kpi_id")
	public long getKpiId() {
		return kpiId;
	}

	public void setKpiId(long kpiId) {
		this.kpiId = kpiId;
	}

	/**
	 * Compares both parts by value, so new MiningScopeKpiId(1, 2) equals another key built from 1
	 * and 2.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		MiningScopeKpiId that = (MiningScopeKpiId) o;
		return getScopeId() == that.getScopeId()
				&& getKpiId() == that.getKpiId();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getScopeId(), getKpiId());
	}
}
