/*
 * Converts MiningScopeUpdatedMessage objects to and from UTF-8 JSON bytes with a single Gson
 * instance, and is the handler that MiningScopeUpdatedKafkaTopic hands out for its topic.
 */
package com.torneno.processHq.messaging.scope;

import com.appian.kafka.KafkaMessageHandler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

public class MiningScopeUpdatedKafkaMessageHandler implements KafkaMessageHandler<MiningScopeUpdatedMessage> {

  private final Gson serializer;

  public MiningScopeUpdatedKafkaMessageHandler() {
    this.serializer = new Gson();
  }

  @Override
  public byte[] toKafkaMessageValue(MiningScopeUpdatedMessage message) {
    String jsonString = serializer.toJson(message);
    return jsonString.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public MiningScopeUpdatedMessage fromKafkaMessageValue(byte[] message) {
    // Decoding uses the same UTF-8 charset as toKafkaMessageValue, so text survives the round trip
    // unchanged.
    String jsonString = new String(message, StandardCharsets.UTF_8);
    try {
      return serializer.fromJson(jsonString, MiningScopeUpdatedMessage.class);
    } catch (JsonSyntaxException ex) {
      return new MiningScopeUpdatedMessage(null, -1);
    }
  }

  public Class<?> getSupportedMessageType() {
    return MiningScopeUpdatedMessage.class;
  }
}
