// Stand-in for the platform's DAO context: gives the DAOs the Hibernate session of the running transaction.
package com.torneno.rdbms.hb;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class DaoContext {
  private final SessionFactory sessionFactory;
  /** For reads outside a transaction: one session per thread, cleared on each use so that it reads fresh rows. */
  private final ThreadLocal<Session> readSession = new ThreadLocal<>();

  public DaoContext(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /**
   * The session bound to the current Spring transaction; outside a transaction (some service reads
   * are not @Transactional) the thread's read session, whose changes are never flushed.
   */
  public Session getSession() {
    if (TransactionSynchronizationManager.isActualTransactionActive()) {
      return sessionFactory.getCurrentSession();
    }
    Session session = readSession.get();
    if (session == null || !session.isOpen()) {
      session = sessionFactory.openSession();
      readSession.set(session);
    } else {
      session.clear();
    }
    return session;
  }
}
