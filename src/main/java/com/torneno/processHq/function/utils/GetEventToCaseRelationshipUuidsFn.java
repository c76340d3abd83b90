/*
 * Returns the UUIDs of the relationships on an event record type whose target is a given case
 * record type. The record type definition service is injected through the constructor. eval reads
 * both UUID arguments, loads the event record type read-only, filters its relationship configs by
 * target UUID and returns the matches as a list of strings. If the caller lacks privileges or the
 * record type is not found, the error is logged and an empty list is returned instead of failing.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Returns the list of UUIDs of all relationship configs for an event record type that point to case record type.
 */
public class GetEventToCaseRelationshipUuidsFn extends Function {

  private static final Logger LOG = Logger.getLogger(GetEventToCaseRelationshipUuidsFn.class);
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_util_getEventToCaseRelationshipUuids");
  private static final String PARAM_EVENT_RTD_UUID = "eventRecordTypeUuid";
  private static final String PARAM_CASE_RTD_UUID = "caseRecordTypeUuid";
  private final transient KeywordedFunctionHelper keywordHelper;
  /**
   * Supplied through the constructor; both fields are transient, so they are not written when the
   * function is serialized.
   */
  private final transient RecordTypeDefinitionService recordTypeDefinitionService;

  public GetEventToCaseRelationshipUuidsFn(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_EVENT_RTD_UUID)
        .requiredNotNull(PARAM_CASE_RTD_UUID)
        .build(this);
  }

  @Override
  public Value eval( EvalPath evalPath, Value[] value, AppianScriptContext context ) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    String eventRtdUuid = params.getValue(PARAM_EVENT_RTD_UUID).toString();
    String caseRtdUuid = params.getValue(PARAM_CASE_RTD_UUID).toString();

    // Starts empty so that a failed lookup still returns an empty list.
    List<String> eventToCaseRelationshipUuids = new ArrayList<>();
    try {
      ReadOnlyRecordTypeDefinition recordTypeDefinition = recordTypeDefinitionService.getByUuid_readOnly(eventRtdUuid);
      // Matching is exact string equality on the target UUID. Results keep the order of the
      // relationship configs, and duplicates are not removed.
      eventToCaseRelationshipUuids = recordTypeDefinition.getRecordRelationshipCfgsReadOnly()
          .stream()
          .filter(recordRelationship -> recordRelationship.getTargetRecordTypeUuid().equals(caseRtdUuid))
          .map(ReadOnlyRecordRelationship::getUuid)
          .toList();
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      // Only missing privileges or a missing record type are absorbed here; any other exception
      // propagates to the caller.
      LOG.error("Failed to fetch event record type with uuid: " + eventRtdUuid, e);
    }
    return Type.LIST_OF_STRING.valueOf(eventToCaseRelationshipUuids.toArray(String[]::new));
  }
}
