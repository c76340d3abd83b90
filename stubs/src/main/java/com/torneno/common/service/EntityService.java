// Stand-in for the platform's entity service contract; only its action kinds are used.
package com.torneno.common.service;

public interface EntityService {
  enum Action {
    get
  }
}
