// Stand-in for the platform's user profile: names and ids of a person.
package com.torneno.suiteapi.personalization;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class User {
  private final Long id;
  private final String uuid;
  private final String username;
  private final String firstName;
  private final String lastName;
  private final String email;
}
