// Stand-in for the platform's Copilot hook that writes extra JSON content about a value into a prompt.
package com.torneno.copilot.generation;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public interface CopilotPromptExtraContentProducer<T> {
  void addContent(JsonWriter out, T value) throws IOException;
}
