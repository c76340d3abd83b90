/*
 * Maps a count configuration that selects cases by one category and value pair of a case
 * attribute, each stored as a string of up to 4000 characters.
 */
package com.torneno.processHq.persistence.entities.customKpi;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Counts the cases with one value of a case attribute.
 */
@Entity
@Table(name = "mining_kpi_attribute_count_cfg")
public class MiningKpiAttributeCountConfiguration extends MiningKpiCountConfiguration {
    /**
     * Category and value are separate nullable columns. Nothing here requires both to be set
     * together, or either one to be set.
     */
    private String attributeCategory;
    private String attributeValue;

    @Column(name = "attribute_category", length = 4000)
    public String getAttributeCategory() {
        return attributeCategory;
    }

    public void setAttributeCategory(String attributeCategory) {
        this.attributeCategory = attributeCategory;
    }

    @Column(name = "attribute_value", length = 4000)
    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
