/*
 * Maps a KPI field that selects a case attribute by category and value, stored as two string
 * columns. Both strings feed its key and so its equality with other fields.
 */
package com.torneno.processHq.persistence.entities.customKpi.field;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "mining_kpi_field_attribute")
@PrimaryKeyJoinColumn(name = "kpi_field_id")
public class MiningKpiFieldAttribute extends MiningKpiField {
    /**
     * Both strings are nullable. Either one being unset still yields a valid key.
     */
    private String attributeCategory;
    private String attributeValue;

    /**
     * Record equality compares category and value as an ordered pair. For example, ("region",
     * "north") and ("north", "region") are different keys.
     */
    public record FieldAttributeKey(String category, String value) implements MiningKpiKey {
    }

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

    @Override
    @Transient
    public MiningKpiFieldType getFieldType() {
        return MiningKpiFieldType.ATTRIBUTE;
    }

    @Override
    @Transient
    public MiningKpiKey getMiningKpiKey() {
        // Rebuilt on every call, so changing either string changes this field's equals and
        // hashCode.
        return new FieldAttributeKey(attributeCategory, attributeValue);
    }
}
