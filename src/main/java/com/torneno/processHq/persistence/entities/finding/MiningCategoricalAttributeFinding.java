/*
 * Maps a finding subtype naming one case attribute and one of its values, in its own table joined
 * by finding_id. The join key cascades deletes from the base finding row in the database.
 */
package com.torneno.processHq.persistence.entities.finding;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * A finding on one value of a case attribute.
 */
@Entity
@Table(name = "mining_cat_attr_finding")
@PrimaryKeyJoinColumn(name = "finding_id")
@OnDelete(action = OnDeleteAction.CASCADE)
public class MiningCategoricalAttributeFinding extends MiningInsightFinding {
    /**
     * Name and value are stored separately, each up to 4000 characters, and the mapping requires
     * neither.
     */
    private String attributeName;
    private String attributeValue;

    @Column(name = "attribute_name", length = 4000)
    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    @Column(name = "attribute_value", length = 4000)
    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
