// Stand-in for the platform's user-or-group value: holds either a user or a group reference.
package com.torneno.type.refs;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class UserOrGroup {
  private final Ref<?> value;

  public UserOrGroup(Ref<?> value) {
    this.value = value;
  }
}
