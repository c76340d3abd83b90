/*
 * Serves the governance page's record type queries. Results are limited to replica-backed record
 * types and can be filtered, counted, paged and sorted. Data steward user and group counts can be
 * added per row through correlated SQL subqueries, and production data steward statistics come
 * from native SQL. A page request runs getTotalCount first, then builds a projection criteria and
 * runs the same filter method on it before paging and sorting. Each criteria is rooted on
 * ProcessHqRecordTypeEntity and joins the "recordTypeDefinition" and "source" aliases, which the
 * property constants below rely on.
 */
package com.torneno.processHq.governance.persistence;

import com.torneno.processHq.governance.model.GovernanceRecordType;
import com.torneno.processHq.governance.model.GovernanceRecordTypeBuilder;
import com.torneno.processHq.governance.model.GovernanceRecordTypeQueryResult;
import com.torneno.processHq.governance.model.ProdDataStewardsStats;
import com.torneno.processhqrecord.entities.ProcessHqRecordTypeEntity;
import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.KnownRecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.persistence.jpa.RecordTypeDefinitionDaoJpaImpl;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.type.refs.RecordsReplicaDataType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.NativeQuery;
import org.hibernate.sql.JoinType;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class GovernanceRecordTypeDaoImpl extends RecordTypeDefinitionDaoJpaImpl
    implements GovernanceRecordTypeDao<PagingInfo, Role> {

  /**
   * These paths resolve only against the "source" alias that every query here creates on
   * recordTypeDefinition.sourceCfgs with an inner join.
   */
  private static final String RECORD_SOURCE_TYPE_PROPERTY = "source.sourceTypeByte";
  private static final String RECORD_SOURCE_SUB_TYPE_PROPERTY = "source.sourceSubTypeByte";
  private static final String RECORD_SOURCE_UUID_PROPERTY = "source.sourceUuid";
  /**
   * Prefix for properties reached through the "recordTypeDefinition" alias; properties of the root
   * entity, such as showInDataFabricOverrideByte, are used without it.
   */
  private static final String RECORD_PROP = "recordTypeDefinition.";
  private static final String TBL_RECORD_TYPE_DEFINITION = "record_type";

  /**
   * Column of the outer query's root table that the role count subqueries join on, through
   * Hibernate's root alias this_.
   */
  private static final String ROOT_RECORD_TYPE_UUID_PROPERTY = "root_record_type_uuid";

  public GovernanceRecordTypeDaoImpl(DaoContext daoContext) {
    super(RecordTypeDefinition.class, daoContext);
  }

  @Override
  public GovernanceRecordTypeQueryResult getRecordTypesForGovernancePage(
      String searchTerm,
      List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes,
      List<String> sourceUuids,
      Optional<Boolean> isDataCatalogConfigured,
      Optional<Boolean> areRecordEventsConfigured,
      PagingInfo pagingInfo,
      Role requiredRole,
      ImmutableSet<Role> ascendingRoles,
      boolean includeSecurityInformation) {
    String userCountSql = createRoleCountSql(true);
    String groupCountSql = createRoleCountSql(false);
    Session session = getSession();

    // Get total count.
    Integer totalCount = getTotalCount(searchTerm, sourceTypeAndSubTypes, sourceUuids, isDataCatalogConfigured,
        areRecordEventsConfigured, session, requiredRole, ascendingRoles);

    // With no matches the projection query is skipped entirely.
    if (totalCount == 0) {
      return GovernanceRecordTypeQueryResult.emptyResult();
    }

    // Each alias must match a settable property of GovernanceRecordTypeBuilder, because
    // aliasToBean fills the builder by alias name.
    ProjectionList projectionList = Projections.projectionList()
        .add(Projections.property(RECORD_PROP + "id"), "id")
        .add(Projections.property(RECORD_PROP + "uuid"), "uuid")
        .add(Projections.property(RECORD_PROP + "name"), "name")
        .add(Projections.property(RECORD_PROP + "description"), "description")
        .add(Projections.property(RECORD_PROP + "pluralName"), "pluralName")
        .add(Projections.property(RECORD_PROP + "urlStub"), "urlStub")
        .add(Projections.property(RECORD_SOURCE_TYPE_PROPERTY), "sourceTypeByte")
        .add(Projections.property(RECORD_SOURCE_SUB_TYPE_PROPERTY), "sourceSubTypeByte")
        .add(Projections.property(RECORD_SOURCE_UUID_PROPERTY), "sourceUuid")
        .add(Projections.property(RECORD_PROP + "isVisibleInDataFabric"), "isVisibleInDataFabric")
        .add(Projections.property(RECORD_PROP + "recordEventsConfig"), "recordEventsConfig")
        .add(Projections.property("showInDataFabricOverrideByte"), "showInDataFabricOverrideByte");


    // The two subqueries refer to the outer row as this_, the alias Hibernate Criteria gives the
    // root entity, so each row gets the distinct user and group counts for its own record type.
    if (includeSecurityInformation) {
      projectionList
          .add(Projections.sqlProjection(
              userCountSql,
              new String[] { "dataStewardUsersCount" },
              new Type[] { StandardBasicTypes.LONG}))
          .add(Projections.sqlProjection(
              groupCountSql,
              new String[] { "dataStewardGroupsCount" },
              new Type[] { StandardBasicTypes.LONG }));
    }

    Criteria criteria;

    // Supplying either a required role or ascending roles switches to the role-filtering criteria,
    // and only that branch uses a distinct projection; getTotalCount makes the same split between
    // countDistinct and rowCount.
    if(requiredRole != null || CollectionUtils.isNotEmpty(ascendingRoles)) {
      criteria = newFilterCriteriaWhenRequiringDataStewardRole(requiredRole, ascendingRoles, true)
          .createAlias("recordTypeDefinition.sourceCfgs", "source", org.hibernate.sql.JoinType.INNER_JOIN)
          .setProjection(Projections.distinct(projectionList));
    } else {
      criteria = session.createCriteria(ProcessHqRecordTypeEntity.class)
          .createAlias("recordTypeDefinition", "recordTypeDefinition")
          .createAlias(RECORD_PROP + "sourceCfgs", "source", org.hibernate.sql.JoinType.INNER_JOIN)
          .setProjection(projectionList);
    }

    criteria.setResultTransformer(Transformers.aliasToBean(GovernanceRecordTypeBuilder.class));

    applyFiltersForGovernanceToCriteria(criteria, searchTerm, sourceTypeAndSubTypes, sourceUuids,
        isDataCatalogConfigured, areRecordEventsConfigured, pagingInfo);

    // The returned index is the clamped zero-based offset actually used, which the result reports
    // instead of the requested start.
    int startIndex = applyPagingAndSorting(pagingInfo, totalCount, criteria);

    List<GovernanceRecordTypeBuilder> builders = criteria.list();
    List<GovernanceRecordType> recordTypes = builders.stream()
        .map(GovernanceRecordTypeBuilder::build)
        .collect(Collectors.toList());

    return new GovernanceRecordTypeQueryResult(startIndex, totalCount, recordTypes);
  }

  /**
   * Runs the data steward role filter with every other filter empty and stops at the first row, so
   * the answer is true when at least one record type passes. The PagingInfo is only read by
   * getSearchCriteria, which is skipped because the search term is empty.
   */
  @Override
  public boolean isUserDataSteward() {
    ImmutableSet<Role> ascendingRoles = ImmutableSet.of(Roles.RECORD_TYPE_PROD_DATA_STEWARD, Roles.RECORD_TYPE_DATA_STEWARD);
    Criteria criteria = newFilterCriteriaWhenRequiringDataStewardRole(Roles.RECORD_TYPE_DATA_STEWARD, ascendingRoles, true);
    applyFiltersForGovernanceToCriteria(criteria, "", ImmutableList.of(),
        ImmutableList.of(), Optional.empty(), Optional.empty(), new PagingInfo(0, -1));
    criteria.setMaxResults(1);
    return !criteria.list().isEmpty();
  }

  /**
   * Each returned row holds, in projection order, the record type uuid, source uuid, source type
   * byte and record type name. Rows are distinct and sorted by name, and rows whose source is an
   * expression with no subtype are left out.
   */
  @Override
  public List<Object[]> getSourceNameFiltersForGovernancePage(Role requiredRole, ImmutableSet<Role> ascendingRoles) {
    Session session = getSession();
    Criteria criteria;

    if (requiredRole != null || CollectionUtils.isNotEmpty(ascendingRoles)) {
      criteria = newFilterCriteriaWhenRequiringDataStewardRole(requiredRole, ascendingRoles, true);
    } else {
      criteria = session.createCriteria(ProcessHqRecordTypeEntity.class)
          .createAlias("recordTypeDefinition", "recordTypeDefinition");
    }

    // Limits rows to replica-backed record types, the same restriction
    // applyFiltersForGovernanceToCriteria uses for the page itself.
    criteria.add(Restrictions.eq(RECORD_PROP + "sourceTypeStr", RecordsReplicaDataType.QNAME.toString()))
        .createAlias(RECORD_PROP + "sourceCfgs", "source", org.hibernate.sql.JoinType.INNER_JOIN)
        .setProjection(Projections.distinct((Projections.projectionList()
            .add(Projections.property(RECORD_PROP + "uuid"), "uuid")
            .add(Projections.property(RECORD_SOURCE_UUID_PROPERTY), "sourceUuid")
            .add(Projections.property(RECORD_SOURCE_TYPE_PROPERTY), "sourceTypeByte")
            .add(Projections.property(RECORD_PROP + "name"), "name"))))
        .add(
            Restrictions.not(
                Restrictions.and(
                    Restrictions.eq(RECORD_SOURCE_TYPE_PROPERTY, RecordSourceType.EXPRESSION.getCode()),
                    Restrictions.eq(RECORD_SOURCE_SUB_TYPE_PROPERTY, RecordSourceSubType.NONE.getCode())
                )))
        .addOrder(Order.asc(RECORD_PROP + "name"));

    return criteria.list();
  }

  /**
   * Counts matches under the same filters as the page query, passing null paging so no search
   * paging context is given.
   */
  private Integer getTotalCount(String searchTerm,
      List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes,
      List<String> sourceUuids,
      Optional<Boolean> isDataCatalogConfigured,
      Optional<Boolean> areRecordEventsConfigured,
      Session session,
      Role requiredRole,
      ImmutableSet<Role> ascendingRoles) {
    Criteria totalCountCriteria;
    if (requiredRole != null || CollectionUtils.isNotEmpty(ascendingRoles)) {
      totalCountCriteria = newFilterCriteriaWhenRequiringDataStewardRole(requiredRole, ascendingRoles, true)
          .setProjection(Projections.countDistinct("id"))
          .createAlias("recordTypeDefinition.sourceCfgs", "source", org.hibernate.sql.JoinType.INNER_JOIN);
    } else {
      totalCountCriteria = session.createCriteria(ProcessHqRecordTypeEntity.class)
          .setProjection(Projections.projectionList().add(Projections.rowCount()))
          .createAlias("recordTypeDefinition", "recordTypeDefinition")
          .createAlias(RECORD_PROP + "sourceCfgs", "source", org.hibernate.sql.JoinType.INNER_JOIN);
    }

    applyFiltersForGovernanceToCriteria(totalCountCriteria, searchTerm, sourceTypeAndSubTypes,
        sourceUuids, isDataCatalogConfigured, areRecordEventsConfigured, null);
    // A count projection yields a single number, which is narrowed to int.
    return ((Number) totalCountCriteria.uniqueResult()).intValue();
  }

  /**
   * searchTerm and both lists must be non-null, since they are tested with isEmpty. pagingInfo is
   * only passed on to getSearchCriteria and may be null.
   */
  private void applyFiltersForGovernanceToCriteria(Criteria criteria, String searchTerm,
      List<ImmutablePair<RecordSourceType, RecordSourceSubType>> sourceTypeAndSubTypes,
      List<String> sourceUuids, Optional<Boolean> isDataCatalogConfigured,
      Optional<Boolean> areRecordEventsConfigured, PagingInfo pagingInfo) {

    criteria.add(Restrictions.eq(RECORD_PROP + "sourceTypeStr",
        RecordsReplicaDataType.QNAME.toString()));

    if (!searchTerm.isEmpty()) {
      criteria.add(getSearchCriteria(criteria, searchTerm, pagingInfo, true, true));
    }
    // Each pair becomes (type AND subtype), and the pairs are ORed; two pairs give (t1 AND s1) OR
    // (t2 AND s2).
    if (!sourceTypeAndSubTypes.isEmpty()) {
      Disjunction sourceTypeDisjunction = Restrictions.disjunction();
      for (ImmutablePair<RecordSourceType, RecordSourceSubType> sourceTypeAndSubType : sourceTypeAndSubTypes) {
        Byte sourceTypeByte = sourceTypeAndSubType.getLeft().getCode();
        Byte sourceSubTypeByte = sourceTypeAndSubType.getRight().getCode();
        sourceTypeDisjunction.add(
            Restrictions.and(
                Restrictions.eq(RECORD_SOURCE_TYPE_PROPERTY, sourceTypeByte),
                Restrictions.eq(RECORD_SOURCE_SUB_TYPE_PROPERTY, sourceSubTypeByte)
            )
        );
      }
      criteria.add(sourceTypeDisjunction);
    }
    // Each value is used as a like pattern as given, so a value with % or _ matches as a wildcard,
    // and the values are ORed.
    if (!sourceUuids.isEmpty()) {
      Disjunction sourceUuidDisjunction = Restrictions.disjunction();
      for (String sourceName : sourceUuids) {
        sourceUuidDisjunction.add(Restrictions.like(RECORD_SOURCE_UUID_PROPERTY, sourceName));
      }
      criteria.add(sourceUuidDisjunction);
    }
    // For true a row matches when it has no override and is visible, or its override is
    // SHOW_IN_DATA_FABRIC. For false it matches when it has no override and is not visible, or its
    // override is HIDE_IN_DATA_FABRIC.
    isDataCatalogConfigured.ifPresent(aBoolean ->
        criteria.add(
            Restrictions.or(
                Restrictions.and(
                    Restrictions.eq("showInDataFabricOverrideByte", ShowInDataFabricOverride.NO_OVERRIDE.getOverrideByte()),
                    Restrictions.eq(RECORD_PROP + "isVisibleInDataFabric", Boolean.TRUE.equals(aBoolean))
                ),
                Restrictions.eq("showInDataFabricOverrideByte", (Boolean.TRUE.equals(aBoolean) ? ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC : ShowInDataFabricOverride.HIDE_IN_DATA_FABRIC).getOverrideByte())
            )
        ));
    // The documents record type is always excluded, whatever filters are given.
    criteria.add(Restrictions.ne(RECORD_PROP + "uuid", KnownRecordType.DOCUMENTS_RECORD_TYPE.getUuid()));

    addRecordEventsCriteria(criteria, areRecordEventsConfigured, true);
  }

  /**
   * PagingInfo's start index is one-based. A start past the end is moved back to show the final
   * batch. For example, total 25, batch 10 and start 31 give index 30, which is at least 25, so
   * the start becomes max(0, 25 - 10) = 15 and rows 16 to 25 are returned.
   */
  private int applyPagingAndSorting(PagingInfo pagingInfo, Integer totalCount, Criteria criteria) {
    int startIndex = pagingInfo.getStartIndex() - 1;
    int batchSize = pagingInfo.getBatchSize();
    startIndex = (startIndex >= totalCount) ? Math.max(0, totalCount - batchSize) : startIndex;

    criteria.setFirstResult(startIndex);
    criteria.setMaxResults(batchSize);
    List<SortInfo> sortInfos = pagingInfo.getSort();

    // Sort fields are passed to Order as property names unchanged, so they must name a projected
    // alias or mapped property.
    if (!sortInfos.isEmpty()) {
      for (SortInfo sortInfo : sortInfos) {
        String fieldName = sortInfo.getField();
        criteria.addOrder(sortInfo.isAscending() ? Order.asc(fieldName) : Order.desc(fieldName));
      }
    }
    return startIndex;
  }

  /**
   * Builds a scalar subquery that counts distinct users or groups whose rm entries hold either
   * data steward role on the record type whose uuid equals the outer row's root record type uuid.
   * The trailing AS alias matches the column alias given to sqlProjection.
   */
  private String createRoleCountSql(boolean isUserTable) {
    String tableName = isUserTable ? "rm_entry_users" : "rm_entry_groups";
    String countColumnName = isUserTable ? "usr_id" : "group_id";
    String countProperty =
        isUserTable ? "dataStewardUsersCount" : "dataStewardGroupsCount";

    // Role ids are concatenated into the SQL as numbers taken from Roles.
    return "(SELECT COUNT(DISTINCT " + tableName + "." + countColumnName + ") FROM " + tableName
      + " INNER JOIN rm_entry rme_table ON " + tableName + ".rm_entry_id = rme_table.id"
      + " INNER JOIN record_type_rm record_rme_table ON rme_table.id = record_rme_table.rm_entry_id"
      + " INNER JOIN record_type rt_table ON this_." + ROOT_RECORD_TYPE_UUID_PROPERTY + " = rt_table.uuid"
      + " WHERE record_rme_table.record_type_id = rt_table.id"
      + " AND (rme_table.role_id = " + Roles.RECORD_TYPE_DATA_STEWARD.getId()
      + " OR rme_table.role_id = " + Roles.RECORD_TYPE_PROD_DATA_STEWARD.getId() + "))"
      + " AS " + countProperty;
  }

  /**
   * Fills one builder through two native queries, one for overall totals and one for per-entry
   * counts, then builds the stats.
   */
  @Override
  public ProdDataStewardsStats getProdDataStewardStats() {
    ProdDataStewardsStats.ProdDataStewardsStatsBuilder builder = ProdDataStewardsStats.builder();
    getTotalProdDataStewardCounts(builder);
    getProdDataStewardsPerRecordTypeCounts(builder);
    return builder.build();
  }

  private void getTotalProdDataStewardCounts(ProdDataStewardsStats.ProdDataStewardsStatsBuilder builder) {
    // distinct_count counts each user once, while total_count counts every assignment. For
    // example, one user on two entries plus another on one entry gives 2 and 3.
    String prodDataStewardCountSql = "SELECT "
        + "COUNT(DISTINCT rm_entry_users.usr_id) AS distinct_count, "
        + "COUNT(rm_entry_users.usr_id) AS total_count FROM rm_entry_users "
        + "INNER JOIN rm_entry ON rm_entry_users.rm_entry_id = rm_entry.id "
        + "WHERE rm_entry.role_id = " + Roles.RECORD_TYPE_PROD_DATA_STEWARD.getId();

    NativeQuery totalCountsQuery = getSession().createNativeQuery(prodDataStewardCountSql);
    // An aggregate query without GROUP BY returns exactly one row, and COUNT gives 0 when nothing
    // matches, so both array slots hold numbers.
    Object[] countResults = (Object[]) totalCountsQuery.uniqueResult();

    builder.totalUniqueProdDataStewards(((Number) countResults[0]).intValue())
        .totalProdDataStewards(((Number) countResults[1]).intValue());
  }

  private void getProdDataStewardsPerRecordTypeCounts(ProdDataStewardsStats.ProdDataStewardsStatsBuilder builder) {
    // Groups production steward assignments by rm entry, and each group is counted as one record
    // type with at least one production steward.
    String prodStewardsPerRecordTypeSql = "SELECT rm_entry_users.rm_entry_id, "
        + "COUNT(rm_entry_users.usr_id) AS steward_counts "
        + "FROM rm_entry_users INNER JOIN rm_entry "
        + "ON rm_entry_users.rm_entry_id = rm_entry.id "
        + "WHERE rm_entry.role_id = " + Roles.RECORD_TYPE_PROD_DATA_STEWARD.getId() + " "
        + "GROUP BY rm_entry_users.rm_entry_id";

    NativeQuery countsPerRecordTypeQuery = getSession().createNativeQuery(prodStewardsPerRecordTypeSql);
    List<Object[]> prodDataStewardCounts = countsPerRecordTypeQuery.list();

    // Stays 0 when no entry has a production steward, so an empty result yields 0 for both the
    // maximum and the record type count.
    int maxProdDataStewardsForRecordType = 0;
    for (Object[] prodDataStewardCount : prodDataStewardCounts) {
      int numOfStewardsForRecordType = ((Number) prodDataStewardCount[1]).intValue();
      if (numOfStewardsForRecordType > maxProdDataStewardsForRecordType) {
        maxProdDataStewardsForRecordType = numOfStewardsForRecordType;
      }
    }

    builder.numberOfRecordTypesWithAtLeastOneProdDataSteward(prodDataStewardCounts.size())
        .maxProdDataStewardsPerRecordType(maxProdDataStewardsForRecordType);
  }
}
