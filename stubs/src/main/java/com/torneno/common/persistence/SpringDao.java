// Stand-in for the platform's DAO contract: create, read, update and delete of one entity type by id.
package com.torneno.common.persistence;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface SpringDao<T, I extends Serializable> {
  /** Saves a new entity and returns its id. */
  I create(T entity);

  /** The entity with this id, or null. */
  T get(I id);

  List<T> getAll();

  /** Writes the state of the given (possibly detached) entity. */
  void update(T entity);

  /** Saves or updates the entity and returns the persistent instance. */
  T createOrUpdate(T entity);

  /** Deletes the entity with this id, with its cascaded children; an unknown id does nothing. */
  void delete(I id);

  void delete(Collection<I> ids);

  void deleteAll();

  void flush();
}
