/*
 * JPA entity for one successor activity name of a MiningAnalysisErrorConfig. It holds the non-null
 * foreign key to that config. The config's successor set maps onto this back-reference.
 */
package com.torneno.processHq.persistence.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
@Table(name = "mining_analysis_error_cfg_succ")
public class MiningAnalysisErrorConfigSuccessor {
    private Long id;
    private MiningAnalysisErrorConfig miningAnalysisErrorConfig;
    private String successor;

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
     * Owning side of the relation: this field writes mining_analysis_error_cfg_id. That column is
     * not nullable, so it has to be set before the row is flushed. The database deletes the row
     * along with its parent.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_analysis_error_cfg_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningAnalysisErrorConfig getMiningAnalysisErrorConfig() {
        return miningAnalysisErrorConfig;
    }

    public void setMiningAnalysisErrorConfig(MiningAnalysisErrorConfig miningAnalysisErrorConfig) {
        this.miningAnalysisErrorConfig = miningAnalysisErrorConfig;
    }

    /**
     * Nullable, at most 4000 characters.
     */
    @Column(name = "successor", length = 4000)
    public String getSuccessor() {
        return successor;
    }

    public void setSuccessor(String successor) {
        this.successor = successor;
    }

    @Override
    public String toString() {
        return "MiningAnalysisErrorConfigSuccessor{" + "id=" + id + ", successor='" + successor + '\'' + '}';
    }
}
