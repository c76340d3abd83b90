/*
 * Converts process-updated messages to and from UTF-8 JSON bytes for Kafka, using Gson with a
 * fixed date pattern. A payload that is not valid JSON is turned into a placeholder message
 * instead of raising an error.
 */
package com.torneno.processHq.messaging;

import com.appian.kafka.KafkaMessageHandler;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

public class ProcessHqKafkaMessageHandler implements KafkaMessageHandler<MiningProcessUpdatedMessage> {
  /**
   * The same pattern is used to write and to read dates, so a message written here reads back the
   * same way; a date in another format fails to parse.
   */
  private final Gson serializer = new GsonBuilder().setDateFormat("MMM d, yyyy, h:mm:ss a").create();
  @Override
  public byte[] toKafkaMessageValue(MiningProcessUpdatedMessage obj) {
    String json = serializer.toJson(obj);
    return json.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public MiningProcessUpdatedMessage fromKafkaMessageValue(byte[] value) {
    String json = new String(value, StandardCharsets.UTF_8);
    try {
      return serializer.fromJson(json, MiningProcessUpdatedMessage.class);
    } catch (JsonSyntaxException ex) {
      // The placeholder has a null log id, a process id of -1 and null user and date, so consumers
      // can detect it without catching an exception.
      return new MiningProcessUpdatedMessage(null, -1L, null, null);
    }
  }

  public Class<?> getSupportedMessageType() {
    return MiningProcessUpdatedMessage.class;
  }
}
