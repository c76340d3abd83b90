// Stand-in for the platform's group reference: a group id, equal by id.
package com.torneno.type.refs;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class GroupRefImpl implements GroupRef {
  private final Long id;

  public GroupRefImpl(Long id) {
    this.id = id;
  }
}
