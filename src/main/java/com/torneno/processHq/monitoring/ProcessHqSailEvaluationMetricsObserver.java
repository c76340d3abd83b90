/*
 * Records how long page evaluations take for URLs containing process-hq, labelling each timing
 * with a coarse page category derived from the URL's path segments. canLog reports which URLs the
 * observer handles. logMetricForEvaluationTime classifies the URL and passes the time and the
 * category's name to ProcessHQPrometheusMetrics.
 */
package com.torneno.processHq.monitoring;

import com.torneno.monitoring.prometheus.ProcessHQPrometheusMetrics;
import com.torneno.sailapp.monitoring.SailEvaluationMetricsObserver;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class ProcessHqSailEvaluationMetricsObserver implements SailEvaluationMetricsObserver {

    /**
     * Constant names become the metric label through toString, so renaming a constant changes the
     * reported label.
     */
    enum PhqPageName {
        PROCESS_INSIGHTS,
        HOME,
        VIEW,
        DATA_GOVERNANCE,
        DASHBOARDS_AND_REPORTS,
        INVESTIGATIONS,
        PROCESS,
        KPI,
        INSIGHT,
        OTHER,
    }

    @Override
    public boolean canLog(String destinationUrl) {
        // A plain substring test, so process-hq anywhere in the URL qualifies.
        return destinationUrl.contains("process-hq");
    }

    @Override
    public void logMetricForEvaluationTime(String destinationUrl, long evaluationTimeInMs) {
        PhqPageName phqPageName = getPhqPageName(destinationUrl);
        ProcessHQPrometheusMetrics.logPHQEvalMs(evaluationTimeInMs, phqPageName.toString());
    }

    /**
     * Checks run in a fixed order. Exact segment counts of 2, 4 and 5 are tried first, then a
     * governance segment at any count, and anything else becomes OTHER. At five segments, "view"
     * wins over "investigations", "kpi" and "insight" when several appear.
     */
    private PhqPageName getPhqPageName(String destinationUrl) {
        try {
            // StringUtils.split merges adjacent separators and drops empty tokens, so
            // "/process-hq/home/" yields ["process-hq", "home"] and is classified HOME.
            String[] phqPagePath = StringUtils.split(destinationUrl, "/");
            if (phqPagePath.length == 2) {
                if ("process-insights".equals(phqPagePath[1])) {
                    return PhqPageName.PROCESS_INSIGHTS;
                } else if ("home".equals(phqPagePath[1])) {
                    return PhqPageName.HOME;
                } else if ("dashboards-and-reports".equals(phqPagePath[1])) {
                    return PhqPageName.DASHBOARDS_AND_REPORTS;
                }
            }

            // Example: "x/process-hq/process/42" has four segments including "process", so it is
            // classified PROCESS.
            if (phqPagePath.length == 4) {
                if (Arrays.stream(phqPagePath).anyMatch(segment -> "process".equals(segment))) {
                    return PhqPageName.PROCESS;
                }
            }

            if (phqPagePath.length == 5) {
                if (Arrays.stream(phqPagePath).anyMatch(segment -> "view".equals(segment))) {
                    return PhqPageName.VIEW;
                } else if (Arrays.stream(phqPagePath).anyMatch(segment -> "investigations".equals(segment))) {
                    return PhqPageName.INVESTIGATIONS;
                } else if (Arrays.stream(phqPagePath).anyMatch(segment -> "kpi".equals(segment))) {
                    return PhqPageName.KPI;
                } else if (Arrays.stream(phqPagePath).anyMatch(segment -> "insight".equals(segment))) {
                    return PhqPageName.INSIGHT;
                }
            }

            // Reached for any segment count not matched above, for example a two-segment URL
            // ending in "governance".
            if (Arrays.stream(phqPagePath).anyMatch(segment -> "governance".equals(segment))) {
                return PhqPageName.DATA_GOVERNANCE;
            }

            return PhqPageName.OTHER;
        } catch (Exception e) {
            return PhqPageName.OTHER;
        }
    }
}
