package com.torneno.processHq.persistence.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

/**
 * A filter on the values of one case attribute. The values are stored as one encoded byte array
 * (a JSON list of strings in UTF-8), and their count is kept beside them for the usage metrics.
 */
@Entity
@Table(name = "mining_cat_attr_filter")
public class MiningCategoricalAttributeFilter implements MiningAttributeFilter {
    private static final Gson GSON = new Gson();

    private long id;
    private MiningFilterGroup filterGroup;
    private String attributeName;
    private byte[] values;
    private long numberOfValues;
    private ProcessMiningFilterOperator operator;
    private Long createdTs;

    public static byte[] encodeFilterValuesToByte(List<String> values) {
        return GSON.toJson(values == null ? List.of() : values).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Null or empty input gives an empty list.
     */
    public static List<String> decodeFilterValuesFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return new ArrayList<>();
        }
        List<String> values = GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), new TypeToken<List<String>>() { }.getType());
        return values == null ? new ArrayList<>() : values;
    }

    @Id
    @GeneratedValue
    @Column(name = "id", updatable = false, nullable = false)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mining_filter_group_id", nullable = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    public MiningFilterGroup getFilterGroup() {
        return filterGroup;
    }

    public void setFilterGroup(MiningFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    @Override
    @Column(name = "attribute_name", nullable = false, length = 4000)
    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    @Lob
    @Column(name = "filter_values")
    public byte[] getValues() {
        return values;
    }

    public void setValues(byte[] values) {
        this.values = values;
        this.numberOfValues = decodeFilterValuesFromBytes(values).size();
    }

    /**
     * Counted when the values are set; the value read back is not kept.
     */
    @Column(name = "number_of_values")
    private Long getNumberOfValues() {
        return numberOfValues;
    }

    private void setNumberOfValues(Long numberOfValues) {
        // derived from the values
    }

    @Override
    @Transient
    public List<String> getValuesList() {
        return decodeFilterValuesFromBytes(values);
    }

    @Override
    @Transient
    public ProcessMiningFilterOperator getOperator() {
        return operator;
    }

    public void setOperator(ProcessMiningFilterOperator operator) {
        this.operator = operator;
    }

    /**
     * A null operator is written as the IN code and reads back as IN.
     */
    @Column(name = "operator", nullable = false)
    private byte getOperatorByte() {
        return operator != null ? operator.getCode() : ProcessMiningFilterOperator.IN.getCode();
    }

    private void setOperatorByte(byte code) {
        setOperator(ProcessMiningFilterOperator.valueOf(code));
    }

    /**
     * Follows the operator: NOT_IN is the inverted filter.
     */
    @Override
    @Transient
    public boolean isInverted() {
        return operator != null && operator.isInverted();
    }

    @Override
    @Column(name = "created_ts")
    public Long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(Long createdTs) {
        this.createdTs = createdTs;
    }

    /**
     * Stores the time as epoch milliseconds; null stays null.
     */
    public void setCreatedTs(Date createdTs) {
        setCreatedTs(createdTs == null ? null : createdTs.getTime());
    }

    /**
     * What the filter selects, without id, group or creation time; used by
     * {@link MiningFilterGroup#contentsEquals}. The values compare as a sorted list.
     */
    @Transient
    List<Object> getContent() {
        List<String> sortedValues = new ArrayList<>(getValuesList());
        sortedValues.sort(null);
        return List.of(Objects.toString(attributeName), isInverted(), sortedValues);
    }

    @Override
    public String toString() {
        return "MiningCategoricalAttributeFilter{" + "id=" + id + ", attributeName='" + attributeName + '\'' +
            ", values=" + getValuesList() + ", operator=" + operator + ", createdTs=" + createdTs + '}';
    }
}
