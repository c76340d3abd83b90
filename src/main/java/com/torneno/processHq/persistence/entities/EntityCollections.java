package com.torneno.processHq.persistence.entities;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.collection.spi.PersistentCollection;

/**
 * Setting a new collection on a loaded entity would orphan the collection Hibernate tracks (an
 * error for cascade delete-orphan); there the tracked collection is refilled instead.
 */
public final class EntityCollections {
    private EntityCollections() {
    }

    /**
     * Returns the collection the entity should hold after a setter call: the held one, refilled,
     * when it is a loaded Hibernate collection; otherwise the given one.
     */
    public static <T, C extends Collection<T>> C replace(C held, C given) {
        if (held instanceof PersistentCollection && given != null && held != given) {
            Collection<T> copy = new ArrayList<>(given);
            held.clear();
            held.addAll(copy);
            return held;
        }
        return given;
    }
}
