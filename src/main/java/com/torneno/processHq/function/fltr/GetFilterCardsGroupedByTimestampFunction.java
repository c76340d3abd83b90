/*
 * Groups activity filter records into cards, one per distinct creation timestamp, and returns the
 * cards as a list of dictionaries. eval reads the required activities parameter and casts it to
 * filter DTOs with getActivityFilterDtosFromParam. It then folds the DTOs into an
 * insertion-ordered map keyed by timestamp. getAggregatedActivityCardsByTimestamp turns each card
 * into a dictionary, defaulting missing flags to false.
 */
package com.torneno.processHq.function.fltr;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningActivityFilterDtoConstants;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.type.Cast;
import com.torneno.type.cdt.value.ProcessMiningActivityFilterDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unwraps a list of process mining activity filter records and generates a list of dictionaries
 * corresponding to activity filter cards.
 */
public class GetFilterCardsGroupedByTimestampFunction extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "phq_fltr_getFilterCardsGroupedByTs");

  public static final String TYPE = "type";
  public static final String ACTIVITIES = "activities";
  public static final String INVERTED = "inverted";
  public static final String IS_START = "isStart";
  public static final String IS_ENDPOINT = "isEndpoint";
  public static final String CREATED_TS = "createdTs";
  public static final String ACTIVITY_CARD = "activityCard";

  private static final long serialVersionUID = 1L;

  private static final String PARAM_ACTIVITIES_LIST = "activities";
  /**
   * Requires a non-null activities argument; eval reads it by keyword through toKeywordedMap.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper
      .builder().requiredNotNull(PARAM_ACTIVITIES_LIST).build(this);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    List<ProcessMiningActivityFilterDto> activityFilterDtos = getActivityFilterDtosFromParam(
        params.getValue(PARAM_ACTIVITIES_LIST), context.getSession());

    // LinkedHashMap keeps cards in the order each timestamp first appears, for example records
    // (A,t1),(B,t2),(C,t1) give cards t1:[A,C] then t2:[B].
    Map<Timestamp, ActivitiesFilterCard> mapOfTimestampToActivitiesFilterCard = new LinkedHashMap<>();

    for (ProcessMiningActivityFilterDto activityFilterDto : activityFilterDtos) {
      // Keys match by Timestamp.equals, so two timestamps differing only in nanoseconds form
      // separate cards.
      if (mapOfTimestampToActivitiesFilterCard
          .containsKey(activityFilterDto.getCreatedTs())) {
        ActivitiesFilterCard filterCard = mapOfTimestampToActivitiesFilterCard
            .get(activityFilterDto.getCreatedTs());
        // Later records with the same timestamp contribute only their activity name; their
        // inverted, start and endpoint flags are ignored, and repeated names are kept.
        filterCard.activities().add(activityFilterDto.getActivity());
      } else {
        // The Arrays.asList result is fixed-size, so it is copied into an ArrayList; otherwise the
        // add above would throw UnsupportedOperationException.
        mapOfTimestampToActivitiesFilterCard.put(activityFilterDto.getCreatedTs(),
            new ActivitiesFilterCard(ACTIVITY_CARD,
                new ArrayList<>(Arrays.asList(activityFilterDto.getActivity())),
                activityFilterDto.isInverted(),
                activityFilterDto.isIsStart(),
                activityFilterDto.isIsEndpoint(),
                activityFilterDto.getCreatedTs()));
      }
    }
    return Type.LIST_OF_MAP.valueOf(
        getAggregatedActivityCardsByTimestamp(mapOfTimestampToActivitiesFilterCard));
  }

  /**
   * Casts the provided Value to a list of ProcessMiningActivityFilterDtos
   */
  private static List<ProcessMiningActivityFilterDto> getActivityFilterDtosFromParam(
      Value activityFiltersParam, Session session) {
    // The type is looked up by the DTO's qualified name and is reused both for the list cast and
    // for wrapping each record.
    Type activityFilterDtoType = Type.getType(ProcessMiningActivityFilterDtoConstants.QNAME);
    Type activityFilterDtoListType = activityFilterDtoType.listOf();

    // Casting to the list type converts the raw argument into a list of DTO records under the
    // caller's session.
    Value activityFilterDtoListVal = activityFilterDtoListType.cast(
        activityFiltersParam, session);

    // A list-of-DTO value holds its items as a Record array, which is why this cast is made.
    Record[] activityFilterDtoRecords = (Record[]) activityFilterDtoListVal.getValue();
    return Arrays.stream(activityFilterDtoRecords)
        .map(filterDtoRecord ->
            new ProcessMiningActivityFilterDto(activityFilterDtoType.valueOf(filterDtoRecord)))
        .toList();
  }

  /**
   * Card built from the first record of a timestamp; the activities list stays mutable so later
   * records can append to it.
   */
  record ActivitiesFilterCard(String type,
                              List<String> activities,
                              Boolean inverted,
                              Boolean isStart,
                              Boolean isEndpoint,
                              Timestamp createdTs) {}

  /**
   * Builds one dictionary per card in map order, with keys type, activities, inverted, isStart,
   * isEndpoint and createdTs.
   */
  private ImmutableDictionary[] getAggregatedActivityCardsByTimestamp(Map<Timestamp, ActivitiesFilterCard> mapOfTimeStampToActivitiesFilterCard) {
    List<ImmutableDictionary> aggregatedActivityCards = new ArrayList<>();

    mapOfTimeStampToActivitiesFilterCard.entrySet().forEach(entry -> {
      ActivitiesFilterCard activitiesFilterCard = entry.getValue();
      // Generate immutable dictionary with all values
      ImmutableDictionary immutableDictionary = new ImmutableDictionary(
          new String[] {
              TYPE,
              ACTIVITIES,
              INVERTED,
              IS_START,
              IS_ENDPOINT,
              CREATED_TS
          },
          new Value[] {
              Type.STRING.valueOf(activitiesFilterCard.type()),
              Type.LIST_OF_STRING.valueOf(activitiesFilterCard.activities().toArray(String[]::new)),
              Type.BOOLEAN.valueOf(getBooleanValueAfterNullCheck(activitiesFilterCard.inverted())),
              Type.BOOLEAN.valueOf(getBooleanValueAfterNullCheck(activitiesFilterCard.isStart())),
              Type.BOOLEAN.valueOf(getBooleanValueAfterNullCheck(activitiesFilterCard.isEndpoint())),
              Type.TIMESTAMP.valueOf(Cast.toKTimestamp(activitiesFilterCard.createdTs().getTime()))
          });
      // Cards are collected in a list and converted to an array afterwards, since the entry set is
      // walked with forEach.
      aggregatedActivityCards.add(immutableDictionary);
    });
    // This array becomes the list-of-map value returned by eval.
    return aggregatedActivityCards.toArray(ImmutableDictionary[]::new);
  }

  /**
   * Defaults missing boolean values as false values, otherwise returns entries as is
   * @param property potential boolean value to check for null
   */
  private int getBooleanValueAfterNullCheck(Boolean property) {
    // A null flag is reported as false rather than null, so every card dictionary carries all
    // three booleans.
    if (property == null) {
      return Constants.BOOLEAN_FALSE;
    }
    // The platform boolean is an int constant, so the Boolean is mapped explicitly instead of
    // being passed through.
    return property ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE;
  }
}
