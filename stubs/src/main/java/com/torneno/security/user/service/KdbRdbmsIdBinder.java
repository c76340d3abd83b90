// Stand-in for the platform's mapping between group ids of its two stores; both stores use the same ids here.
package com.torneno.security.user.service;

import com.torneno.type.refs.GroupRef;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class KdbRdbmsIdBinder {
  public Map<Long, GroupRef> fromRdbmsGroupRefToK(Set<GroupRef> rdbmsGroupRefs) {
    Map<Long, GroupRef> out = new LinkedHashMap<>();
    rdbmsGroupRefs.forEach(g -> out.put(g.getId(), g));
    return out;
  }
}
