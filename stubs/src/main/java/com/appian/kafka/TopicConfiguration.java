// Stand-in for the platform's topic settings (e.g. retention); the in-process topics keep nothing, so they are not read.
package com.appian.kafka;

import java.util.Map;

public interface TopicConfiguration {
  String getTopicName();

  Map<String, String> getTopicConfigurationMap();
}
