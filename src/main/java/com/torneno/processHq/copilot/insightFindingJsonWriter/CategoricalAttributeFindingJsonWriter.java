/*
 * Serializes a categorical attribute finding as a JSON object with the attribute's name and then
 * its value.
 */
package com.torneno.processHq.copilot.insightFindingJsonWriter;

import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CategoricalAttributeFindingJsonWriter implements MiningInsightFindingJsonWriter {

  public static final String ATTRIBUTE_NAME_KEY = "attributeName";

  public static final String ATTRIBUTE_VALUE_KEY = "attributeValue";

  public void write(JsonWriter out, MiningInsightFinding finding) throws IOException {
    // The cast throws ClassCastException unless the caller has already matched this writer to a
    // categorical attribute finding.
    MiningCategoricalAttributeFinding categoricalAttributeFinding = (MiningCategoricalAttributeFinding) finding;
    // The writer opens and closes the object itself, so the caller only has to position the
    // JsonWriter where a value is allowed.
    out.beginObject();
    out.name(ATTRIBUTE_NAME_KEY);
    out.value(categoricalAttributeFinding.getAttributeName());
    out.name(ATTRIBUTE_VALUE_KEY);
    out.value(categoricalAttributeFinding.getAttributeValue());
    out.endObject();
  }

}
