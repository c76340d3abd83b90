package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.security.user.User;

import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A user subscribed to a KPI's alerts: one row of the join table behind MiningKpi.subscribers.
 * The key holds both ids; the KPI and the user are read through it.
 */
@Entity
@Table(name = "mining_kpi_subscriber")
public class MiningKpiSubscriber {
    private MiningKpiSubscriberId id;
    private MiningKpi miningKpi;
    private User subscriber;

    @EmbeddedId
    public MiningKpiSubscriberId getId() {
        return id;
    }

    public void setId(MiningKpiSubscriberId id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_kpi_id", insertable = false, updatable = false)
    public MiningKpi getMiningKpi() {
        return miningKpi;
    }

    public void setMiningKpi(MiningKpi miningKpi) {
        this.miningKpi = miningKpi;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "usr_id", insertable = false, updatable = false)
    public User getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(User subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Subscriptions are equal when their keys are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MiningKpiSubscriber)) return false;
        return Objects.equals(id, ((MiningKpiSubscriber) o).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
