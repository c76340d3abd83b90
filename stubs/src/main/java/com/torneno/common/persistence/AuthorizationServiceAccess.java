// Stand-in for the platform's marker of services whose methods are guarded by role annotations.
package com.torneno.common.persistence;

public interface AuthorizationServiceAccess {
}
