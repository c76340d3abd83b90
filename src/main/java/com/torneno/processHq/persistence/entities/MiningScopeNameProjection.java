/*
 * Immutable holder for a mining scope's id, name and modification timestamp, compared and hashed
 * by all three values.
 */
package com.torneno.processHq.persistence.entities;

import java.util.Objects;

public class MiningScopeNameProjection {

    private final Long id;
    private final String name;
    private final Long modifyTs;

    /**
     * Takes primitive longs and boxes them, so id and modifyTs are never null; only name can be.
     */
    public MiningScopeNameProjection(long id, String name, long modifyTs) {
        this.id = id;
        this.name = name;
        this.modifyTs = modifyTs;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the modifyTs field, even though the getter's name differs from the field's.
     */
    public Long getModifiedTs() {
        return modifyTs;
    }

    @Override
    public String toString() {
        return "MiningScopeProjection{" + "id=" + id + ", name='" + name + ", modifyTs='" + modifyTs + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so a subclass instance never equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        MiningScopeNameProjection that = (MiningScopeNameProjection) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) &&
                Objects.equals(modifyTs, that.modifyTs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, modifyTs);
    }
}
