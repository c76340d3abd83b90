// Stand-in for the platform's base of observers that run a generation pipeline on a context.
package com.torneno.generation.services;

import com.torneno.generation.data.PipelineDataObserver;
import com.torneno.generation.errors.PipelineException;

public abstract class AbstractGenerationPipelineObserver<T> {
  private final GenerationPipelineController generationPipelineController;

  protected AbstractGenerationPipelineObserver(GenerationPipelineController generationPipelineController) {
    this.generationPipelineController = generationPipelineController;
  }

  public abstract void execute(T context);

  protected void execute(T context, PipelineDataObserver dataObserver) throws PipelineException {
    generationPipelineController.run(context, dataObserver);
  }
}
