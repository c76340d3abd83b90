// Stand-in for the platform's Copilot prompt builder: asks Process HQ for a process's activities and attributes, and for an insight's summary, as JSON content of a prompt.
package com.torneno.copilot.generation;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.torneno.processHq.copilot.ProcessInsightsGenerationFacade;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CopilotPromptContent {
  private static final Gson GSON = new Gson();

  private CopilotPromptContent() {
  }

  /** The process part of a prompt: activities, categorical attributes (most frequent values first), numeric ones. */
  public static String forProcess(ProcessInsightsGenerationFacade facade, String logId, MiningFilterGroup filters)
      throws Exception {
    Map<String, Object> content = new LinkedHashMap<>();
    content.put("process", facade.getMiningProcessByLogId(logId).getName());
    content.put("activities", facade.getSortedActivities(logId, filters));
    content.put("categoricalAttributes", facade.getFilteredAndSortedCategoricalAttributes(logId, filters, false, false));
    content.put("numericAttributes", facade.getNumericAttributes(logId, filters));
    return GSON.toJson(content);
  }

  /** One JSON object holding what the producer writes about the value. */
  public static <T> String extraContent(CopilotPromptExtraContentProducer<T> producer, T value) throws IOException {
    StringWriter text = new StringWriter();
    JsonWriter out = new JsonWriter(text);
    out.beginObject();
    producer.addContent(out, value);
    out.endObject();
    return text.toString();
  }
}
