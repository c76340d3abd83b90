/*
 * Serializes a direct-sequence finding as a JSON object with its from and to activity names, plus
 * a repetition flag when both names are equal.
 */
package com.torneno.processHq.copilot.insightFindingJsonWriter;

import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DirectSequenceFindingJsonWriter implements MiningInsightFindingJsonWriter {

  public static final String FROM_ACTIVITY_KEY = "fromActivityName";

  public static final String TO_ACTIVITY_KEY = "toActivityName";

  public static final String IS_REPETITION_KEY = "isRepetition";

  public void write(JsonWriter out, MiningInsightFinding finding) throws IOException {
    MiningDirectSequenceFinding miningDirectSequenceFinding = (MiningDirectSequenceFinding) finding;
    out.beginObject();
    out.name(FROM_ACTIVITY_KEY);
    out.value(miningDirectSequenceFinding.getFromActivity());
    out.name(TO_ACTIVITY_KEY);
    out.value(miningDirectSequenceFinding.getToActivity());
    // equals is called on the from activity, so a null from activity throws NullPointerException
    // after both names are already written.
    if (miningDirectSequenceFinding.getFromActivity().equals(miningDirectSequenceFinding.getToActivity())) {
      out.name(IS_REPETITION_KEY);
      // The flag is the string "true", not a JSON boolean, and is left out rather than set to
      // false when the names differ; from "A" to "A" writes "isRepetition":"true".
      out.value("true");
    }
    out.endObject();
  }

}
