/*
 * Immutable, value-compared row for listing mining scopes, holding id, name, modify time and the
 * default, invalid and pinned flags. Equality and hashing cover all six fields, so two rows with
 * the same values are interchangeable in sets and maps.
 */
package com.torneno.processHq.persistence.entities;

import java.util.Objects;

public class MiningScopeListProjection {
	private final Long id;
	private final String name;
	private final Long modifyTs;
	private final Boolean isDefault;
	private final boolean invalid;
	private final boolean pinned;

	/**
	 * The parameters are primitives, so null cannot be passed for id, modifyTs or isDefault. The
	 * values are boxed into wrapper fields, so the Long and Boolean getters never return null.
	 */
	public MiningScopeListProjection(long id, String name, long modifyTs, boolean isDefault, boolean invalid, boolean pinned) {
		this.id = id;
		this.name = name;
		this.modifyTs = modifyTs;
		this.isDefault = isDefault;
		this.invalid = invalid;
		this.pinned = pinned;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The getter name differs from the field modifyTs, and toString still prints the label
	 * modifyTs.
	 */
	public Long getModifiedTs() {
		return modifyTs;
	}

	public Boolean isDefault() {
		return isDefault;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public boolean isPinned() {
		return pinned;
	}

	@Override
	public String toString() {
		return "MiningScopeListProjection{" +
				"id=" + id +
				", name='" + name + '\'' +
				", modifyTs=" + modifyTs +
				", isDefault=" + isDefault +
				", invalid=" + invalid +
				", pinned=" + pinned +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MiningScopeListProjection that = (MiningScopeListProjection) o;
		// Wrapper fields are compared with Objects.equals and primitive fields with ==, so the
		// boxed values are compared by value, not by reference.
		return invalid == that.invalid && pinned == that.pinned && Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(modifyTs, that.modifyTs) && Objects.equals(isDefault, that.isDefault);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name, modifyTs, isDefault, invalid, pinned);
	}
}
