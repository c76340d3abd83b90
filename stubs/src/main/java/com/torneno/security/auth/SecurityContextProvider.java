// Stand-in for the platform's access to the current security context.
package com.torneno.security.auth;

public interface SecurityContextProvider {
  SecurityContext get();
}
