// Stand-in for the platform's record type DAO base.
package com.torneno.record.persistence.jpa;

import com.torneno.processhqrecord.entities.ProcessHqRecordTypeEntity;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.security.acl.Role;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suiteapi.common.paging.PagingInfo;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * The Hibernate session and the shared criteria of record type queries (search term, record events, and the data
 * steward role filter on the current user and their groups).
 */
public abstract class RecordTypeDefinitionDaoJpaImpl {
  private static final String RT = "recordTypeDefinition.";
  private final DaoContext daoContext;

  protected RecordTypeDefinitionDaoJpaImpl(Class<?> entityClass, DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  protected Session getSession() {
    return daoContext.getSession();
  }

  /** Process HQ record types on which the current user, or one of their groups, holds the required role or one of the others. */
  protected Criteria newFilterCriteriaWhenRequiringDataStewardRole(Role requiredRole, Set<Role> ascendingRoles,
      boolean distinct) {
    Set<Role> roles = new LinkedHashSet<>(ascendingRoles == null ? Set.of() : ascendingRoles);
    if (requiredRole != null) {
      roles.add(requiredRole);
    }
    SecurityContext user = SpringSecurityContext.current();
    List<Long> values = new ArrayList<>();
    roles.forEach(r -> values.add(r.getId()));
    values.add(user.getUser().getRdbmsId());
    Set<Long> groups = user.getMemberGroupIds();
    values.addAll(groups);
    String sql = "{alias}.root_record_type_uuid in (select rt.uuid from record_type rt"
        + " join record_type_rm rr on rr.record_type_id = rt.id join rm_entry e on e.id = rr.rm_entry_id"
        + " where e.role_id in (" + marks(roles.size()) + ") and (exists (select 1 from rm_entry_users u"
        + " where u.rm_entry_id = e.id and u.usr_id = ?)"
        + (groups.isEmpty() ? "" : " or exists (select 1 from rm_entry_groups g where g.rm_entry_id = e.id"
        + " and g.group_id in (" + marks(groups.size()) + "))") + "))";
    Type[] types = Collections.nCopies(values.size(), StandardBasicTypes.LONG).toArray(new Type[0]);
    return getSession().createCriteria(ProcessHqRecordTypeEntity.class)
        .createAlias("recordTypeDefinition", "recordTypeDefinition")
        .add(Restrictions.sqlRestriction(sql, values.toArray(), types));
  }

  private static String marks(int n) {
    return String.join(", ", Collections.nCopies(n, "?"));
  }

  /** Record types whose name or plural name contains the term, ignoring case. */
  protected Criterion getSearchCriteria(Criteria criteria, String searchTerm, PagingInfo pagingInfo,
      boolean searchName, boolean searchPluralName) {
    return Restrictions.or(Restrictions.ilike(RT + "name", searchTerm, MatchMode.ANYWHERE),
        Restrictions.ilike(RT + "pluralName", searchTerm, MatchMode.ANYWHERE));
  }

  /** Keeps record types with (true) or without (false) a record events configuration. */
  protected void addRecordEventsCriteria(Criteria criteria, Optional<Boolean> areRecordEventsConfigured, boolean viaAlias) {
    areRecordEventsConfigured.ifPresent(configured -> criteria.add(configured
        ? Restrictions.isNotNull(RT + "recordEventsConfig")
        : Restrictions.isNull(RT + "recordEventsConfig")));
  }
}
