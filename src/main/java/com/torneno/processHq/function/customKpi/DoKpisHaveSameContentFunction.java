/*
 * Expression function that reports whether two custom KPI DTOs describe the same KPI content. It
 * first compares their display-type lists as sets. It then converts both DTOs to mining KPI
 * entities and compares type, field set and filter group with null-aware equality, and both checks
 * must match. Any exception during comparison is logged with both KPI names and yields false
 * instead of propagating.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDisplayType;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoKpisHaveSameContentFunction extends Function {

  private static final Logger LOG = LoggerFactory.getLogger(DoKpisHaveSameContentFunction.class);
  private static final long serialVersionUID = 1L;


  public static final Id FN_ID = new Id(Domain.SYS, "phq_createKpiWizard_doKpisHaveSameContent");
  private static final String PARAM_KPI_1 = "kpi1";
  private static final String PARAM_KPI_2 = "kpi2";

  /**
   * Enforces that both keywords are supplied and not null before eval reads them.
   */
  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient CustomKpiDtoConverter kpiDtoConverter;

  public DoKpisHaveSameContentFunction(CustomKpiDtoConverter kpiDtoConverter) {
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_KPI_1)
        .requiredNotNull(PARAM_KPI_2)
        .build(this);
    this.kpiDtoConverter = kpiDtoConverter;
  }

  @Override
  public String[] getKeywords() {
    return new String[]{PARAM_KPI_1, PARAM_KPI_2};
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] args, final AppianScriptContext context)
      throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap parameterMap = keywordHelper.toKeywordedMap(args);
    final ProcessMiningCustomKpiDto customKpi1 = new ProcessMiningCustomKpiDto(parameterMap.getValue(PARAM_KPI_1));
    final ProcessMiningCustomKpiDto customKpi2 = new ProcessMiningCustomKpiDto(parameterMap.getValue(PARAM_KPI_2));

    try {
      // The && short-circuits, so the DTO-to-entity conversion runs only when the display types
      // already match.
      boolean doKpisHaveSameContent = doKpisHaveSameDisplayType(customKpi1, customKpi2) && doKpisHaveSameKpiType(customKpi1, customKpi2);
      return doKpisHaveSameContent ? Value.TRUE : Value.FALSE;
    } catch (Exception e) {
      LOG.error(String.format("Failed to compare kpis with names %s and %s", customKpi1.getName(), customKpi2.getName()), e);
    }
    return Value.FALSE;
  }

  private boolean doKpisHaveSameKpiType(ProcessMiningCustomKpiDto customKpi1, ProcessMiningCustomKpiDto customKpi2) {
    MiningKpi miningKpi1 = kpiDtoConverter.convertFromDto(customKpi1);
    MiningKpi miningKpi2 = kpiDtoConverter.convertFromDto(customKpi2);

    MiningKpiType kpiType1 = miningKpi1.getKpiType();
    MiningKpiType kpiType2 = miningKpi2.getKpiType();
    // Two nulls count as equal and one null as different; otherwise the type's equals decides. The
    // same rule is applied to the field sets and filter groups below.
    boolean typesAreEqual = kpiType1 == null && kpiType2 == null || (kpiType1 != null && kpiType1.equals(kpiType2));

    Set<MiningKpiField> kpiFields1 = miningKpi1.getFields();
    Set<MiningKpiField> kpiFields2 = miningKpi2.getFields();
    boolean fieldsAreEqual = kpiFields1 == null && kpiFields2 == null || (kpiFields1 != null && kpiFields1.equals(kpiFields2));

    MiningFilterGroup filterGroup1 = miningKpi1.getMiningFilterGroup();
    MiningFilterGroup filterGroup2 = miningKpi2.getMiningFilterGroup();
    boolean filterGroupsAreEqual = filterGroup1 == null && filterGroup2 == null || (filterGroup1 != null && filterGroup1.equals(filterGroup2));

    return typesAreEqual && fieldsAreEqual && filterGroupsAreEqual;
  }

  private boolean doKpisHaveSameDisplayType(ProcessMiningCustomKpiDto kpi1, ProcessMiningCustomKpiDto kpi2) {
    List<ProcessMiningCustomKpiDisplayType> displayType1 = kpi1.getDisplayType();
    List<ProcessMiningCustomKpiDisplayType> displayType2 = kpi2.getDisplayType();
    return areContentsOfListsEqualIgnoringOrder(displayType1, displayType2);
  }

  /**
   * Compares as sets, so order and repeats are ignored: [A, B, A] equals [B, A]. A null list makes
   * the HashSet constructor throw NullPointerException, which eval catches and turns into false.
   */
  private boolean areContentsOfListsEqualIgnoringOrder(List<?> list1, List<?> list2){
    return new HashSet<>(list1).equals(new HashSet<>(list2));
  }
}
