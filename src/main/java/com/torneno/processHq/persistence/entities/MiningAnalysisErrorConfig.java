/*
 * JPA entity for an error rule of a MiningProcessAnalysisConfig, with a set of
 * MiningAnalysisErrorConfigSuccessor children. The config type is not mapped directly. It is
 * stored as a byte code through private accessors that Hibernate calls. Successors are saved,
 * deleted and orphan-removed with this entity. Their setter keeps Hibernate's tracked set in
 * place.
 */
package com.torneno.processHq.persistence.entities;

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
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * What counts as an error after the predecessor activity: the config type, and for
 * SPECIFIC_ACTIVITIES the successor activities.
 */
@Entity
@Table(name = "mining_analysis_error_cfg")
public class MiningAnalysisErrorConfig {
    private Long id;
    private MiningProcessAnalysisConfig miningProcessAnalysisConfig;
    private String predecessor;
    private MiningAnalysisErrorConfigType configType;
    /**
     * Starts as an empty set, so a new config has a non-null collection. On load Hibernate calls
     * setSuccessors with its own set. Since the held HashSet is not a Hibernate collection,
     * replace returns the given set, and the entity keeps Hibernate's set.
     */
    private Set<MiningAnalysisErrorConfigSuccessor> successors = new HashSet<>();

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Loaded eagerly with each error config. The database deletes this row when the parent
     * analysis config row is deleted.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mining_process_analysis_cfg_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningProcessAnalysisConfig getMiningProcessAnalysisConfig() {
        return miningProcessAnalysisConfig;
    }

    public void setMiningProcessAnalysisConfig(MiningProcessAnalysisConfig miningProcessAnalysisConfig) {
        this.miningProcessAnalysisConfig = miningProcessAnalysisConfig;
    }

    @Column(name = "predecessor", length = 4000)
    public String getPredecessor() {
        return predecessor;
    }

    public void setPredecessor(String predecessor) {
        this.predecessor = predecessor;
    }

    /**
     * Not a column itself; the error_config column is read and written through the private byte
     * accessors below.
     */
    @Transient
    public MiningAnalysisErrorConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(MiningAnalysisErrorConfigType configType) {
        this.configType = configType;
    }

    /**
     * A null type is written as NOT_SET and reads back as NOT_SET.
     */
    @Column(name = "error_config", nullable = false)
    private byte getErrorConfigByte() {
        // Called by Hibernate under property access. The column is a non-null primitive byte, so
        // some index is always written.
        return configType != null ? configType.getIndex() : MiningAnalysisErrorConfigType.NOT_SET.getIndex();
    }

    private void setErrorConfigByte(byte index) {
        // Runs when a row is loaded and sets the enum from the stored index.
        setConfigType(MiningAnalysisErrorConfigType.valueOf(index));
    }

    /**
     * The successor's back-reference owns the foreign key, so each successor added here needs that
     * reference set to this config. Removing a successor from the set deletes its row.
     */
    @OneToMany(mappedBy = "miningAnalysisErrorConfig", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    // a join would repeat the config once per successor in criteria lists
    @Fetch(FetchMode.SELECT)
    public Set<MiningAnalysisErrorConfigSuccessor> getSuccessors() {
        return successors;
    }

    public void setSuccessors(Set<MiningAnalysisErrorConfigSuccessor> successors) {
        // On a loaded config the held set is Hibernate's, so it is cleared and refilled. Orphan
        // removal can then delete the successors that were left out. A null argument returns null.
        this.successors = EntityCollections.replace(this.successors, successors);
    }

    @Override
    public String toString() {
        // Leaves out the parent config and the successors.
        return "MiningAnalysisErrorConfig{" + "id=" + id + ", predecessor='" + predecessor + '\'' + ", configType=" +
            configType + '}';
    }
}
