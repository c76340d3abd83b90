// Stand-in for the platform's observer of the data that passes through a generation pipeline.
package com.torneno.generation.data;

public interface PipelineDataObserver {
  void onData(Object data);
}
