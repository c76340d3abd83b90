// Stand-in for the platform's stored role map entry (tables rm_entry, rm_entry_users, rm_entry_groups): a role id with user and group ids.
package com.torneno.security.acl;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.HashSet;
import java.util.Set;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "rm_entry")
@Getter
@Setter
@NoArgsConstructor
public class RmEntry {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  @Column(name = "role_id")
  private long roleId;
  @ElementCollection(fetch = FetchType.EAGER)
  @CollectionTable(name = "rm_entry_users", joinColumns = @JoinColumn(name = "rm_entry_id"))
  @Column(name = "usr_id")
  private Set<Long> userIds = new HashSet<>();
  @ElementCollection(fetch = FetchType.EAGER)
  @CollectionTable(name = "rm_entry_groups", joinColumns = @JoinColumn(name = "rm_entry_id"))
  @Column(name = "group_id")
  private Set<Long> groupIds = new HashSet<>();

  public RmEntry(long roleId) {
    this.roleId = roleId;
  }
}
