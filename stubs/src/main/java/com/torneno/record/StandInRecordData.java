// Stand-in for the platform's record data store: the one internal entry to the data set's record types and rows (see below).
package com.torneno.record;

import com.torneno.record.domain.RecordTypeDefinition;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Record types, their rows, users and groups, read once from standin-data.json, or from the file of the same form that
 * the system property standin.dataFile names. Offers: rows(uuid) - the rows of a
 * record type as field name -> Java value (INTEGER Long, DECIMAL Double, TEXT String, TIMESTAMP java.sql.Timestamp);
 * recordTypes() / recordType(uuid) - the RecordTypeDefinitions (uuid, name, fields, relationships, role map);
 * count(uuid, filter) - the number of rows a filter keeps; dataSet() - the parsed file (users and groups are read from
 * it).
 */
public final class StandInRecordData {
  private static JsonObject dataSet;
  private static Map<String, RecordTypeDefinition> types;
  private static final Map<String, List<Map<String, Object>>> ROWS = new LinkedHashMap<>();

  private StandInRecordData() {}

  public static synchronized JsonObject dataSet() {
    if (dataSet == null) {
      String file = System.getProperty("standin.dataFile");
      try (InputStreamReader in = new InputStreamReader(file == null
          ? StandInRecordData.class.getResourceAsStream("/standin-data.json") : new FileInputStream(file), StandardCharsets.UTF_8)) {
        dataSet = JsonParser.parseReader(in).getAsJsonObject();
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read " + (file == null ? "standin-data.json" : file), e);
      }
    }
    return dataSet;
  }

  private static synchronized Map<String, RecordTypeDefinition> types() {
    if (types == null) {
      types = new LinkedHashMap<>();
      for (JsonElement e : dataSet().getAsJsonArray("recordTypes")) {
        JsonObject o = e.getAsJsonObject();
        RecordTypeDefinition def = RecordTypeDefinition.fromJson(o);
        types.put(def.getUuid(), def);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement r : o.getAsJsonArray("rows")) {
          Map<String, Object> row = new LinkedHashMap<>();
          for (RecordTypeDefinition.Field f : def.getFields()) {
            JsonElement v = r.getAsJsonObject().get(f.getName());
            row.put(f.getName(), v == null || v.isJsonNull() ? null : toJava(f.getType(), v));
          }
          rows.add(row);
        }
        ROWS.put(def.getUuid(), rows);
      }
    }
    return types;
  }

  private static Object toJava(String type, JsonElement v) {
    switch (type) {
      case "INTEGER": return v.getAsLong();
      case "DECIMAL": return v.getAsDouble();
      case "TIMESTAMP": return Timestamp.from(Instant.parse(v.getAsString()));
      default: return v.getAsString();
    }
  }

  public static List<RecordTypeDefinition> recordTypes() {
    return new ArrayList<>(types().values());
  }

  public static RecordTypeDefinition recordType(String uuid) {
    return types().get(uuid);
  }

  public static List<Map<String, Object>> rows(String recordTypeUuid) {
    types();
    List<Map<String, Object>> out = new ArrayList<>();
    for (Map<String, Object> row : ROWS.getOrDefault(recordTypeUuid, List.of())) {
      out.add(new LinkedHashMap<>(row));
    }
    return out;
  }

  public static long count(String recordTypeUuid, Predicate<Map<String, Object>> filter) {
    return rows(recordTypeUuid).stream().filter(filter).count();
  }
}
