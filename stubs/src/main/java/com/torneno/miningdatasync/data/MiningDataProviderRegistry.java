// Stand-in for the platform's mining data providers: reads a record type's fields and rows (from the
// record data stand-in) for a mining process, with its filters.
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MiningDataProviderRegistry {

  public static RecordTypeDefinition recordType(String recordTypeUuid) throws MiningDataProviderException {
    RecordTypeDefinition recordType = recordTypeUuid == null ? null : StandInRecordData.recordType(recordTypeUuid);
    if (recordType == null) {
      throw new MiningDataProviderException("Record type " + recordTypeUuid + " does not exist");
    }
    return recordType;
  }

  /** The field at the path (a field uuid), or null; fields behind relationships are not read. */
  public static RecordTypeDefinition.Field field(RecordTypeDefinition recordType, String fieldPath) {
    return recordType.getFields().stream().filter(f -> f.getUuid().equals(fieldPath)).findFirst().orElse(null);
  }

  /**
   * The field that links the record type to its companion: for the event type the field its
   * relationship to the case type starts from, for the case type the field that relationship ends at.
   */
  public static String linkFieldName(String recordTypeUuid, String companionUuid) {
    RecordTypeDefinition self = StandInRecordData.recordType(recordTypeUuid);
    RecordTypeDefinition other = companionUuid == null ? null : StandInRecordData.recordType(companionUuid);
    if (self == null || other == null) {
      return null;
    }
    for (ReadOnlyRecordRelationship r : self.getRecordRelationshipCfgsReadOnly()) {
      if (r.getTargetRecordTypeUuid().equals(companionUuid)) {
        return r.getSourceFieldName();
      }
    }
    for (ReadOnlyRecordRelationship r : other.getRecordRelationshipCfgsReadOnly()) {
      if (r.getTargetRecordTypeUuid().equals(recordTypeUuid)) {
        return r.getTargetFieldName();
      }
    }
    return null;
  }

  public List<MiningDataFieldInfo> getFieldInfosForMiningDataProvider(String dataProviderFactoryUuid, String recordTypeUuid,
      String companionRecordTypeUuid, List<MiningUserSelectedField> selectedFields,
      List<AnalystCustomFieldDto> analystCustomFields) throws MiningDataProviderException {
    RecordTypeDefinition recordType = recordType(recordTypeUuid);
    boolean isEvent = MiningProcessProvider.MiningProcessProviderType.byFactoryUuid(dataProviderFactoryUuid)
        == MiningProcessProvider.MiningProcessProviderType.EVENT;
    String link = linkFieldName(recordTypeUuid, companionRecordTypeUuid);
    List<MiningDataFieldInfo> infos = new ArrayList<>();
    if (selectedFields == null || selectedFields.isEmpty()) {
      for (RecordTypeDefinition.Field f : recordType.getFields()) {
        boolean isLink = f.getName().equals(link);
        infos.add(info(recordTypeUuid, f, null, isLink || isEvent && "TIMESTAMP".equals(f.getType()), isLink));
      }
    } else {
      for (MiningUserSelectedField s : selectedFields) {
        RecordTypeDefinition.Field f = field(recordType, s.getFieldPath());
        infos.add(f == null
            ? MiningDataFieldInfo.builder().fieldPath(s.getFieldPath()).dataSourceUuid(recordTypeUuid).invalid(true)
                .relationship(s.getFieldPath().contains("/")).build()
            : info(recordTypeUuid, f, s, false, f.getName().equals(link)));
      }
    }
    return infos;
  }

  private static MiningDataFieldInfo info(String recordTypeUuid, RecordTypeDefinition.Field f, MiningUserSelectedField s,
      boolean required, boolean isLink) {
    MiningDataSemanticType semantic = s != null && s.getSemanticOverride() != null ? s.getSemanticOverride()
        : isLink ? MiningDataSemanticType.CASE_ID
        : MiningDataUtils.getDefaultMiningDataSemanticForType(MiningDataUtils.typeOfRecordField(f.getType()));
    return MiningDataFieldInfo.builder().fieldPath(f.getUuid()).dataSourceUuid(recordTypeUuid)
        .fieldName(s != null && s.getFieldNameOverride() != null ? s.getFieldNameOverride() : f.getName())
        .description(s != null && s.getDescriptionOverride() != null ? s.getDescriptionOverride() : "")
        .semantic(new MiningDataFieldInfo.Semantic(semantic)).required(required).build();
  }

  public int countDataRowsForMiningDataProvider(String dataProviderFactoryUuid, String recordTypeUuid,
      String companionRecordTypeUuid, List<MiningUserSelectedField> selectedFields,
      List<MiningUserSelectedField> companionSelectedFields, MiningProcessProviderFilters filters,
      MiningProcessProviderFilters companionFilters, List<AnalystCustomFieldDto> analystCustomFields,
      List<AnalystCustomFieldDto> companionAnalystCustomFields) throws MiningDataProviderException {
    return rows(recordTypeUuid, filters, companionRecordTypeUuid, companionFilters).size();
  }

  /**
   * The rows of the record type that pass its filters and, when the companion has filters, whose
   * linked companion row passes them too.
   */
  public List<Map<String, Object>> rows(String recordTypeUuid, MiningProcessProviderFilters filters,
      String companionUuid, MiningProcessProviderFilters companionFilters) throws MiningDataProviderException {
    List<Map<String, Object>> rows = StandInRecordData.rows(recordTypeUuid).stream()
        .filter(matcher(recordType(recordTypeUuid), filters)).collect(Collectors.toList());
    String link = linkFieldName(recordTypeUuid, companionUuid);
    if (link != null && companionFilters != null && !companionFilters.getDataFilters().isEmpty()) {
      String companionLink = linkFieldName(companionUuid, recordTypeUuid);
      Set<String> kept = StandInRecordData.rows(companionUuid).stream()
          .filter(matcher(recordType(companionUuid), companionFilters))
          .map(r -> String.valueOf(r.get(companionLink))).collect(Collectors.toSet());
      rows.removeIf(r -> !kept.contains(String.valueOf(r.get(link))));
    }
    return rows;
  }

  private static Predicate<Map<String, Object>> matcher(RecordTypeDefinition recordType,
      MiningProcessProviderFilters filters) throws MiningDataProviderException {
    if (filters == null || filters.getDataFilters().isEmpty()) {
      return row -> true;
    }
    List<Predicate<Map<String, Object>>> tests = new ArrayList<>();
    for (MiningProcessProviderFilters.DataFilter f : filters.getDataFilters()) {
      String fieldUuid = new RecordPropertyQueryInfo(f.getFieldQueryInfo()).getRecordPropertyUuid();
      RecordTypeDefinition.Field field = field(recordType, fieldUuid);
      if (field == null) {
        throw new MiningDataProviderException("The filter field " + fieldUuid + " is not in record type " + recordType.getUuid());
      }
      tests.add(row -> test(row.get(field.getName()), f.getOperator(), f.getValue()));
    }
    return "OR".equalsIgnoreCase(filters.getFilterMode())
        ? row -> tests.stream().anyMatch(t -> t.test(row))
        : row -> tests.stream().allMatch(t -> t.test(row));
  }

  static boolean test(Object actual, String operator, Object expected) {
    switch (operator.toLowerCase()) {
      case "is null": return actual == null;
      case "not null": return actual != null;
      case "in": return actual != null && values(expected).stream().anyMatch(e -> compare(actual, e) == 0);
      case "not in": return actual == null || values(expected).stream().noneMatch(e -> compare(actual, e) == 0);
      default: break;
    }
    if (actual == null) {
      return false;
    }
    int c = compare(actual, expected);
    switch (operator) {
      case "=": return c == 0;
      case "<>": return c != 0;
      case ">": return c > 0;
      case ">=": return c >= 0;
      case "<": return c < 0;
      case "<=": return c <= 0;
      default: throw new IllegalArgumentException("Unknown filter operator " + operator);
    }
  }

  private static Collection<?> values(Object expected) {
    return expected instanceof Collection<?> c ? c : List.of(expected);
  }

  /** Numbers compare by value, timestamps by time (the filter value an ISO instant or millis), text by text. */
  private static int compare(Object actual, Object expected) {
    if (actual instanceof Date d) {
      long time = expected instanceof Number n ? n.longValue() : Instant.parse(String.valueOf(expected)).toEpochMilli();
      return Long.compare(d.getTime(), time);
    }
    if (actual instanceof Number n) {
      return Double.compare(n.doubleValue(), Double.parseDouble(String.valueOf(expected)));
    }
    return Objects.toString(actual).compareTo(Objects.toString(expected));
  }
}
