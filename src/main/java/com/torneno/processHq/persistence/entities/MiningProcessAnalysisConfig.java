/*
 * Holds per-process analysis settings as one row tied to a mining process, with annotated
 * accessors so JPA uses property access. The default scope is only referenced, while error
 * configurations are owned: they are saved with the config and deleted when dropped from the set.
 * Each error configuration must point back through its miningProcessAnalysisConfig property for
 * its foreign key to be written.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * The analysis settings of one mining process: its default scope, currency, cost field and
 * error configurations.
 */
@Entity
@Table(name = "mining_process_analysis_cfg")
public class MiningProcessAnalysisConfig {
    private Long id;
    private MiningProcess miningProcess;
    private MiningScope defaultScope;
    private String currency;
    private String costCustomFieldUuid;
    private Set<MiningAnalysisErrorConfig> miningErrorConfigs = new HashSet<>();

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mining_process_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningProcess getMiningProcess() {
        return miningProcess;
    }

    public void setMiningProcess(MiningProcess miningProcess) {
        this.miningProcess = miningProcess;
    }

    /**
     * No cascade: the scope must be saved before it is set here, and deleting the config leaves
     * the scope in place.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "default_scope_id")
    public MiningScope getDefaultScope() {
        return defaultScope;
    }

    public void setDefaultScope(MiningScope defaultScope) {
        this.defaultScope = defaultScope;
    }

    @Column(name = "currency", length = 255)
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Column(name = "cost_custom_field_uuid", length = 255)
    public String getCostCustomFieldUuid() {
        return costCustomFieldUuid;
    }

    public void setCostCustomFieldUuid(String costCustomFieldUuid) {
        this.costCustomFieldUuid = costCustomFieldUuid;
    }

    /**
     * Not fetched together with the config; which entries count as duplicates follows the equals
     * and hashCode of the error config class.
     */
    @OneToMany(mappedBy = "miningProcessAnalysisConfig", cascade = CascadeType.ALL, orphanRemoval = true)
    public Set<MiningAnalysisErrorConfig> getMiningErrorConfigs() {
        return miningErrorConfigs;
    }

    public void setMiningErrorConfigs(Set<MiningAnalysisErrorConfig> miningErrorConfigs) {
        this.miningErrorConfigs = EntityCollections.replace(this.miningErrorConfigs, miningErrorConfigs);
    }

    @Override
    public String toString() {
        return "MiningProcessAnalysisConfig{" + "id=" + id + ", currency='" + currency + '\'' + ", costCustomFieldUuid='" +
            costCustomFieldUuid + '\'' + '}';
    }
}
