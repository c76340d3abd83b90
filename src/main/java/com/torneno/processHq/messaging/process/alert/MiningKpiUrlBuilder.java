/*
 * Builds the link placed in KPI alert emails, pointing to a KPI's view within a process under the
 * suite's base URI. Injected functions encode the process UUID and the KPI id, and the time window
 * is added as millisecond query parameters.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDtoConstants;
import com.torneno.core.expr.portable.environment.EvaluationEnvironment;
import com.torneno.expr.server.fn.applicationdesigner.UrlEncodeUuid;
import com.torneno.processHq.function.utils.urlencoding.ProcessHqUrlEncodeIdFunction;

import org.apache.commons.lang3.StringUtils;

public class MiningKpiUrlBuilder {
    private final UrlEncodeUuid urlEncodeUuid;
    private final ProcessHqUrlEncodeIdFunction processHqUrlEncodeIdFunction;

    public MiningKpiUrlBuilder(UrlEncodeUuid urlEncodeUuid,
                               ProcessHqUrlEncodeIdFunction processHqUrlEncodeIdFunction){
        this.urlEncodeUuid = urlEncodeUuid;
        this.processHqUrlEncodeIdFunction = processHqUrlEncodeIdFunction;
    }

    /**
     * With a blank encoded UUID, the result is only the base path ending in "/process-insights/".
     * Otherwise a window of 1000 to 2000 ms gives ".../process-insights/<uuid>/kpi/<encrypted
     * id>?endtime=2000&starttime=1000", with end listed before start.
     */
    public String getViewKpiUrl(String miningProcessUuid, Long kpiId, AlertingHelpers.AlertingTimePeriod startAndEndTime) {
        StringBuilder uriBuilder = new StringBuilder(EvaluationEnvironment.getSettingsProvider().getSuiteBaseUri()
            + "/process-hq/process-insights/");
        String encodedProcessUuid = urlEncodeUuid.urlEncodeUuid(miningProcessUuid);


        // Prevent this from returning the word "null" if encodedProcessUuid is blank
        if(StringUtils.isNotBlank(encodedProcessUuid)){
            uriBuilder.append(encodedProcessUuid);
            // securely encode the kpiId
            try {
                // Nothing is appended until this call returns, so the catch below never follows a
                // partial KPI path. A null kpiId also reaches that catch, since unboxing it for
                // Long.toString throws.
                String encryptedId = processHqUrlEncodeIdFunction.getEncryptedId(
                    Long.toString(kpiId),
                    Type.getType(ProcessMiningCustomKpiDtoConstants.QNAME)
                );

                uriBuilder.append("/kpi/")
                          .append(encryptedId)
                          .append("?endtime=")
                          .append(startAndEndTime.endTime().getTime())
                          .append("&starttime=")
                          .append(startAndEndTime.startTime().getTime());
            } catch (Exception e) {
                // encoding error, just link to processes
                uriBuilder.append("/process");
            }
        }

        return uriBuilder.toString();
    }
}
