/*
 * Collects the Spring configurations of eleven function areas into one configuration class, so
 * that importing this single class loads every listed configuration together with the beans it
 * defines. The class declares no beans of its own, and all of its effect comes from the import
 * list.
 */
package com.torneno.processHq.function;

import com.torneno.processHq.function.businessProcess.ProcessHqBusinessProcessFunctionSpringConfig;
import com.torneno.processHq.function.collabComment.ProcessHqCollabCommentSpringConfig;
import com.torneno.processHq.function.customKpi.ProcessHqCustomKpiFunctionSpringConfig;
import com.torneno.processHq.function.exec.ProcessHqExecFunctionSpringConfig;
import com.torneno.processHq.function.governance.ProcessHqGovernanceFunctionSpringConfig;
import com.torneno.processHq.function.processAnalysis.ProcessHqProcessAnalysisFunctionSpringConfig;
import com.torneno.processHq.function.savings.ProcessHqSavingsFunctionSpringConfig;
import com.torneno.processHq.function.scope.ProcessHqScopeFunctionSpringConfig;
import com.torneno.processHq.function.utils.ProcessHqUtilsFunctionSpringConfig;
import com.torneno.processHq.function.view.ProcessHqViewFunctionSpringConfig;
import com.torneno.processHq.miningKpiInsight.functions.MiningKpiInsightFunctionsSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    // A function area whose configuration class is not listed here adds no beans through this
    // entry point, so a new area's configuration has to be added to this list to take effect.
    ProcessHqBusinessProcessFunctionSpringConfig.class,
    ProcessHqUtilsFunctionSpringConfig.class,
    ProcessHqScopeFunctionSpringConfig.class,
    ProcessHqGovernanceFunctionSpringConfig.class,
    ProcessHqCustomKpiFunctionSpringConfig.class,
    MiningKpiInsightFunctionsSpringConfig.class,
    ProcessHqSavingsFunctionSpringConfig.class,
    ProcessHqProcessAnalysisFunctionSpringConfig.class,
    ProcessHqExecFunctionSpringConfig.class,
    ProcessHqCollabCommentSpringConfig.class,
    ProcessHqViewFunctionSpringConfig.class
})
public class ProcessHqFunctionSpringConfig { }
