// Stand-in for the platform's generic Hibernate DAO: the CRUD of SpringDao over the session of the DaoContext.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.SpringDao;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaQuery;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;

public abstract class GenericDaoHbImpl<T, I extends Serializable> implements SpringDao<T, I> {
  private final DaoContext daoContext;

  protected GenericDaoHbImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  public abstract Class<? extends T> getEntityClass();

  public String getEntityName() {
    return getEntityClass().getName();
  }

  public Session getSession() {
    return daoContext.getSession();
  }

  public EntityManager getEntityManager() {
    return getSession();
  }

  /** The name of the entity's id property. */
  public String getIdentifierPropertyName() {
    return getSession().getSessionFactory().getClassMetadata(getEntityClass()).getIdentifierPropertyName();
  }

  /**
   * Orders the criteria by the sort fields of the paging info (properties of the entity), unless
   * ignoreSort, and limits it to the page (zero-based start index, batch size -1 for all), unless
   * ignoreBatch.
   */
  protected void addPagingInfo(Criteria criteria, PagingInfo pagingInfo, boolean ignoreSort, boolean ignoreBatch) {
    if (!ignoreSort) {
      pagingInfo.getSort().forEach(sort -> criteria.addOrder(sort.isAscending() ? Order.asc(sort.getField()) : Order.desc(sort.getField())));
    }
    if (!ignoreBatch) {
      criteria.setFirstResult(Math.max(0, pagingInfo.getStartIndex()));
      if (pagingInfo.getBatchSize() >= 0) {
        criteria.setMaxResults(pagingInfo.getBatchSize());
      }
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public I create(T entity) {
    return (I) getSession().save(entity);
  }

  /** Finds nothing for a null id. */
  @Override
  public T get(I id) {
    return id == null ? null : getSession().get(getEntityClass(), id);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<T> getAll() {
    CriteriaQuery<? extends T> query = getSession().getCriteriaBuilder().createQuery(getEntityClass());
    query.from(getEntityClass());
    return (List<T>) getSession().createQuery(query).getResultList();
  }

  @Override
  public void update(T entity) {
    getSession().merge(entity);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T createOrUpdate(T entity) {
    return (T) getSession().merge(entity);
  }

  /** Merges each entity, flushing after every batchSize of them. */
  protected void updateAll(Collection<T> entities, int batchSize) {
    int count = 0;
    for (T entity : entities) {
      getSession().merge(entity);
      if (++count % Math.max(1, batchSize) == 0) {
        getSession().flush();
      }
    }
    getSession().flush();
  }

  @Override
  public void delete(I id) {
    T entity = get(id);
    if (entity != null) {
      getSession().delete(entity);
    }
  }

  @Override
  public void delete(Collection<I> ids) {
    ids.forEach(this::delete);
  }

  /** Deletes entity by entity, so cascades and orphan removal apply. */
  @Override
  public void deleteAll() {
    getAll().forEach(getSession()::delete);
  }

  @Override
  public void flush() {
    getSession().flush();
  }
}
