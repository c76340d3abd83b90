package com.torneno.processHq.copilot.insightFindingJsonWriter;

import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a JSON representation of a MiningInsightFinding. Each kind of finding has its own
 * implementation of this interface.
 */
public interface MiningInsightFindingJsonWriter {

  /**
   * Writes a JSON representation of the finding to the JsonWriter.
   *
   * @param out     the JsonWriter
   * @param finding the MiningInsightFinding
   * @throws IOException if writing fails
   */
  void write(JsonWriter out, MiningInsightFinding finding) throws IOException;
}
