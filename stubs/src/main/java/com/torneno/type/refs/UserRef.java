// Stand-in for the platform's reference to a user; its id is the username.
package com.torneno.type.refs;

public interface UserRef extends Ref<String> {
  String getUsername();

  String getUuid();
}
