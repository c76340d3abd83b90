// Stand-in for the platform's JPA metamodel of the mining process.
package com.torneno.miningdatasync.data;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningProcess.class)
public abstract class MiningProcess_ {
  public static volatile SingularAttribute<MiningProcess, Long> id;
}
