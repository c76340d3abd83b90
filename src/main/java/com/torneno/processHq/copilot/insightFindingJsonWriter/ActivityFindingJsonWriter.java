/*
 * Serializes an activity finding as a JSON object with one member, the activity name, for callers
 * that pick a writer by finding kind.
 */
package com.torneno.processHq.copilot.insightFindingJsonWriter;

import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ActivityFindingJsonWriter implements MiningInsightFindingJsonWriter {

  public static final String ACTIVITY_KEY = "activityName";

  public void write(JsonWriter out, MiningInsightFinding finding) throws IOException {
    // The cast throws ClassCastException if a finding of any other kind is passed in.
    MiningActivityFinding miningActivityFinding = (MiningActivityFinding) finding;
    out.beginObject();
    out.name(ACTIVITY_KEY);
    out.value(miningActivityFinding.getActivity());
    out.endObject();
  }
}
