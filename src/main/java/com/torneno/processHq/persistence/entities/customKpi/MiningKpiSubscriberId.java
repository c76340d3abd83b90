/*
 * Embeddable composite key that pairs a KPI id with a subscribing user's id. It is built either
 * from the two entities or from raw ids, and equality and hashing use both parts, so the
 * persistence context can match keys.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.security.user.User;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The column annotations sit on the getters, so JPA reads and writes this key through its
 * properties.
 */
@Embeddable
public class MiningKpiSubscriberId implements Serializable{

	private Long miningKpiId;
	private Long subscriberId;

	/**
	 * JPA needs the no-argument constructor to create the key before it fills the fields through
	 * the setters.
	 */
	public MiningKpiSubscriberId() {
	}

	/**
	 * Copies the ids at construction, so an entity not yet given an id leaves a null part that
	 * later assignment does not update.
	 */
	public MiningKpiSubscriberId(MiningKpi miningKpi, User subscriber) {
		this.miningKpiId = miningKpi.getId();
		this.subscriberId = subscriber.getRdbmsId();
	}

	public MiningKpiSubscriberId(Long miningKpiId, Long subscriberId) {
		this.miningKpiId = miningKpiId;
		this.subscriberId = subscriberId;
	}

	@Column(name = "mining_kpi_id")
	public Long getMiningKpiId() {
		return miningKpiId;
	}

	public void setMiningKpiId(Long miningKpiId) {
		this.miningKpiId = miningKpiId;
	}

	@Column(name = "usr_id")
	public Long getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(Long subscriberId) {
		this.subscriberId = subscriberId;
	}

	/**
	 * Equal only when both id parts match, compared with null safety. Two new keys with both parts
	 * null are therefore equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		MiningKpiSubscriberId id = (MiningKpiSubscriberId) o;
		return Objects.equals(miningKpiId, id.miningKpiId) && Objects.equals(subscriberId, id.subscriberId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(miningKpiId, subscriberId);
	}

}
