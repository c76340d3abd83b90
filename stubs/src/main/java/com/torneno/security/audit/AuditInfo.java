// Stand-in for the platform's audit columns embedded in entities: who created and last changed a row, and when.
package com.torneno.security.audit;

import com.torneno.type.refs.UserRef;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
@Access(AccessType.FIELD)
@Getter
@Setter
public class AuditInfo implements Serializable {
  @Column(name = "created_by")
  private String createdByUsername;
  @Column(name = "created_ts")
  private Timestamp createdTs;
  @Column(name = "updated_by")
  private String updatedByUsername;
  @Column(name = "updated_ts")
  private Timestamp updatedTs;

  public void setCreatedBy(UserRef user) {
    createdByUsername = user == null ? null : user.getUsername();
  }

  public void setUpdatedBy(UserRef user) {
    updatedByUsername = user == null ? null : user.getUsername();
  }
}
