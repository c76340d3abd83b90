package com.torneno.processHq.utils.text;

import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.text.handler.InsightFindingsTextHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps translate insight findings to text.
 */
public final class InsightFindingsTextHelper {

  private static final Logger LOGGER = LoggerFactory
      .getLogger(InsightFindingsTextHelper.class);

  private final List<InsightFindingsTextHandler> handlers;

  public InsightFindingsTextHelper(final List<InsightFindingsTextHandler> handlers) {
    this.handlers = handlers;
  }

  /**
   * Produces the insight findings text list for a set of findings.
   * <p>
   *
   * @param kpi             KPI, to find the right handler for.
   * @param findings        Findings for which to build the text.
   * @param improvementConfig Potential improvement configuration passed to attribute factors.
   * @param withMarkup      True if the returned text should be markup-ed.
   * @return List of insight finding texts, in the order of the given findings.
   */
  public List<String> buildInsightFindingsTextList(final MiningKpi kpi,
      final List<MiningInsightFinding> findings, PotentialImprovementConfig improvementConfig,
      final boolean withMarkup) {
    final List<String> findingsText = new ArrayList<>();
    // The first handler whose supportsKpi accepts the KPI is used, so list order matters. If none
    // matches, orElseThrow throws NoSuchElementException, even when findings is empty.
    InsightFindingsTextHandler handler = handlers.stream().filter(h -> h.supportsKpi(kpi))
        .findFirst()
        .orElseThrow();

    // Only a sequence or activity finding sets this. Attribute findings placed before one see
    // false and those after it see true, so finding order changes the text.
    boolean hasStructuralFactorAlready = false;
    for (final MiningInsightFinding finding : findings) {
      // True until some text has been added. A finding of unknown type adds nothing, so the next
      // finding still counts as first.
      final boolean isFirst = findingsText.isEmpty();
      if (finding instanceof MiningCategoricalAttributeFinding) {
        findingsText.add(handler.attributeFactor(kpi, (MiningCategoricalAttributeFinding) finding,
            withMarkup, isFirst, hasStructuralFactorAlready, improvementConfig));
      } else if (finding instanceof MiningDirectSequenceFinding) {
        hasStructuralFactorAlready = true;
        findingsText.add(handler.sequenceFactor(kpi, (MiningDirectSequenceFinding) finding,
            withMarkup, isFirst, isSequenceARepetition((MiningDirectSequenceFinding) finding)));
      } else if (finding instanceof MiningActivityFinding) {
        hasStructuralFactorAlready = true;
        findingsText.add(handler.activityFactor(kpi, (MiningActivityFinding) finding, withMarkup,
            isFirst));
      } else {
        // Unknown types are logged and skipped, so the result can be shorter than findings.
        LOGGER.error("Unable to produce insight findings text for finding: " + finding);
      }
    }
    return findingsText;
  }

  private static boolean isSequenceARepetition(MiningDirectSequenceFinding finding) {
    // A sequence that leads from an activity back to the same activity counts as a repetition.
    return finding != null && finding.getFromActivity().equals(finding.getToActivity());
  }

}
