/*
 * Declares KPI subscription management: a subscriber is added or removed by explicit id or as the
 * current user, and subscribers can be listed per KPI id.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriber;

import java.util.List;

public interface MiningKpiSubscriberService {

  void addSubscriber(Long customKpiId, Long subscriberId);
  void removeSubscriber(Long customKpiId, Long subscriberId);

  void addCurrentUserAsSubscriber(Long customKpiId);
  void removeCurrentUserAsSubscriber(Long customKpiId);

  List<MiningKpiSubscriber> getSubscribersByKpiId(Long customKpiId);

  void deleteAll();

}
