// Stand-in for the platform's pipeline data observer that ignores the data.
package com.torneno.generation.data;

public enum NoopPipelineDataObserver implements PipelineDataObserver {
  INSTANCE;

  @Override
  public void onData(Object data) {
  }
}
