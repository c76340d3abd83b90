/*
 * Base class for observers that run a generation pipeline with a string-keyed context map. Each
 * run passes the no-op data observer, so pipeline data updates are discarded.
 */
package com.torneno.processHq.actionObserver.observer;

import com.torneno.generation.data.NoopPipelineDataObserver;
import com.torneno.generation.errors.PipelineException;
import com.torneno.generation.services.AbstractGenerationPipelineObserver;
import com.torneno.generation.services.GenerationPipelineController;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PhqActionObserver  extends AbstractGenerationPipelineObserver<Map<String, Object >> {

    private static final Logger LOG = LoggerFactory.getLogger(PhqActionObserver.class);

    protected PhqActionObserver(final GenerationPipelineController generationPipelineController) {
        super(generationPipelineController);
    }

    @Override
    public void execute(final Map<String, Object> context) {
        // A PipelineException is logged with this observer and its message rather than rethrown,
        // so whoever called execute carries on; other runtime exceptions still propagate.
        try {
            execute(context, NoopPipelineDataObserver.INSTANCE);
        } catch (final PipelineException e) {
            LOG.error("Failed in the observer execution {}: {}", this, e.getMessage(), e);
        }
    }
}
