// Stand-in for the platform's stored record types.
package com.torneno.record;

import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.service.RecordTypeStore;
import com.torneno.security.user.StandInDirectory;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;

import java.util.function.Consumer;

/**
 * At start writes the data set's users, record types (sources, steward role maps) and Process HQ record type settings
 * into the database (when the context has one), then writes each later change, so governance queries read them.
 */
public class StandInRecordTypeSeeder implements InitializingBean {
  private final ObjectProvider<SessionFactory> sessionFactoryProvider;
  private SessionFactory sessionFactory;

  public StandInRecordTypeSeeder(ObjectProvider<SessionFactory> sessionFactoryProvider) {
    this.sessionFactoryProvider = sessionFactoryProvider;
  }

  @Override
  public void afterPropertiesSet() {
    sessionFactory = sessionFactoryProvider.getIfAvailable();
    if (sessionFactory == null) {
      return; // no database: the record types stay in memory only
    }
    inTransaction(session -> {
      StandInDirectory.users().forEach(session::merge);
      StandInRecordData.recordTypes().forEach(session::merge);
      session.flush();
      StandInRecordData.recordTypes().forEach(d -> session.merge(ProcessHqRecordTypeService.entity(d)));
    });
    RecordTypeStore.setWriter(d -> inTransaction(session -> session.merge(d)));
    ProcessHqRecordTypeService.setWriter(e -> inTransaction(session -> session.merge(e)));
  }

  private void inTransaction(Consumer<Session> work) {
    try (Session session = sessionFactory.openSession()) {
      Transaction tx = session.beginTransaction();
      work.accept(session);
      tx.commit();
    }
  }
}
