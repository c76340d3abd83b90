// Stand-in for the platform's generation pipeline runner. No generation service runs in this host, so a run hands
// its input to the data observer and produces nothing else.
package com.torneno.generation.services;

import com.torneno.generation.data.PipelineDataObserver;
import com.torneno.generation.errors.PipelineException;

public class GenerationPipelineController {
  public void run(Object input, PipelineDataObserver dataObserver) throws PipelineException {
    dataObserver.onData(input);
  }
}
