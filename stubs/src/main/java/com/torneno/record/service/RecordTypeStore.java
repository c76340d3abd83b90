// Stand-in for the platform's record type storage.
package com.torneno.record.service;

import com.torneno.record.domain.RecordTypeDefinition;

import java.util.function.Consumer;

/**
 * Passes each changed record type definition to the database writer that the start-up seeding registers, so governance
 * queries see the change.
 */
public final class RecordTypeStore {
  private static volatile Consumer<RecordTypeDefinition> writer = d -> { };

  private RecordTypeStore() {}

  public static void setWriter(Consumer<RecordTypeDefinition> newWriter) {
    writer = newWriter;
  }

  public static void saved(RecordTypeDefinition def) {
    writer.accept(def);
  }
}
