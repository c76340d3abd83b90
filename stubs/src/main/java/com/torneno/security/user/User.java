// Stand-in for the platform's user entity (table usr): the people of the data set, kept in memory and mapped for KPI subscribers.
package com.torneno.security.user;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "usr")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "rdbmsId")
public class User {
  @Id
  @Column(name = "id")
  private Long rdbmsId;
  private String uuid;
  @Column(unique = true)
  private String username;
  private String firstName;
  private String lastName;
  private String email;
  private boolean sysAdmin;

  @Override
  public String toString() {
    return username;
  }
}
