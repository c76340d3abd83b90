/*
 * Holds shared string constants: five dotted keys under the ae.process-setup prefix, and four key
 * names used to read or build attribute maps. The private constructor blocks instances, so these
 * values are reached only statically.
 */
package com.torneno.processHq.constants;

public final class ProcessHqConstants {

    public static final String PROCESS_HQ_PROCESS_FILTERS_FT = "ae.process-setup.process-filters";
    public static final String PROCESS_HQ_AD_HOC_RECOMMENDATIONS_FT = "ae.process-setup.ad-hoc-recommendations";
    public static final String PROCESS_HQ_FILTER_CUSTOM_ATTRIBUTES_FT = "ae.process-setup.filter-custom-attributes";
    public static final String PROCESS_HQ_SHOW_FILTER_MULTI_VALUE_PICKER_FT = "ae.process-setup.show-filter-multi-value-picker";
    public static final String PROCESS_HQ_COUNT_UNIQUE_ACTIVITIES_FT = "ae.process-setup.count-unique-activities";

    // AttributeMap keys
    public static final String PROCESS_HQ_ATTRIBUTE_MAP_ATTR_NAME_KEY = "name";
    /**
     * The values list sits under attributeValues, and numeric bounds sit under max and min next to
     * the attribute's name.
     */
    public static final String PROCESS_HQ_ATTRIBUTE_MAP_ATTR_VALUES_KEY = "attributeValues";
    public static final String PROCESS_HQ_ATTRIBUTE_MAP_MAXIMUM_VALUE_KEY = "max";
    public static final String PROCESS_HQ_ATTRIBUTE_MAP_MINIMUM_VALUE_KEY = "min";

    /**
     * Private constructor -- this is a constants class only
     */
    private ProcessHqConstants() {
    }
}
