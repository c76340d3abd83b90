/*
 * Spring configuration that builds the group-comments function from the comment service and DTO
 * converter beans supplied by the two imported configurations. It then publishes that function to
 * the expression engine through a FunctionSupplier keyed by the function's ID.
 */
package com.torneno.processHq.function.collabComment;

import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.processHq.dtoConverters.CollabCommentDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessHqDtoConvertersSpringConfig;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.CollabCommentService;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    ProcessHqPersistenceSpringConfig.class,
    ProcessHqDtoConvertersSpringConfig.class
})
public class ProcessHqCollabCommentSpringConfig {

    @Bean
    public FunctionSupplier processHqCollabCommentFunctionSupplier(
        GetCommentsByGroupIdFunction getCommentFunction
    ) {
        // Map.of yields an immutable map with a single entry, so this supplier offers exactly one
        // function.
        return new FunctionSupplier(Map.of(GetCommentsByGroupIdFunction.FN_ID, getCommentFunction));
    }

    @Bean
    public GetCommentsByGroupIdFunction getCommentsByGroupIdFunction(
        CollabCommentService collabCommentService,
        CollabCommentDtoConverter collabCommentDtoConverter
    ) {
        // The constructor takes the converter first and the service second, the reverse of this
        // method's parameter order.
        return new GetCommentsByGroupIdFunction(collabCommentDtoConverter, collabCommentService);
    }
}
