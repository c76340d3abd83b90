/*
 * Records which users subscribe to a KPI, each subscription keyed by a composite id of KPI id and
 * user id. addSubscriber reads the KPI's current subscribers and creates the row only when that
 * pair is not already among them. The current-user variants take the username from the service
 * context, resolve it through UserService to a stored user id, and then delegate to addSubscriber
 * or removeSubscriber.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningKpiSubscriberDao;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriber;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriberId;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpiId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpiSubscriber;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;
import com.torneno.security.user.User;
import com.torneno.security.user.service.UserService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.refs.UserRef;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningKpiSubscriberServiceImpl implements MiningKpiSubscriberService {

    private static final Logger LOG = LoggerFactory.getLogger(MiningKpiSubscriberServiceImpl.class);

    private final MiningKpiSubscriberDao miningKpiSubscriberDao;
    private final UserService userService;
    private final ServiceContextProvider serviceContextProvider;

    public MiningKpiSubscriberServiceImpl(MiningKpiSubscriberDao miningKpiSubscriberDao,
            UserService userService,
            ServiceContextProvider serviceContextProvider) {
        this.miningKpiSubscriberDao = miningKpiSubscriberDao;
        this.userService = userService;
        this.serviceContextProvider = serviceContextProvider;
    }

    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class, enforceBeforeMethodExecution = true)
    public void addSubscriber(Long miningKpiId, Long subscriberId) {
        // The new entity carries only its composite id and serves both as the record to create and
        // as the value to match against existing subscribers.
        MiningKpiSubscriber miningKpiSubscriber = new MiningKpiSubscriber();
        miningKpiSubscriber.setId(new MiningKpiSubscriberId(miningKpiId, subscriberId));
        List<MiningKpiSubscriber> existingSubscribers = miningKpiSubscriberDao.getSubscribersByKpiId(miningKpiId);
        // A null list from the DAO counts as no subscribers. contains compares with equals, so
        // whether a duplicate is found depends on how MiningKpiSubscriber defines equality.
        if (existingSubscribers != null && existingSubscribers.contains(miningKpiSubscriber)) {
            // Adding an existing subscriber is a no-op with an info log, so repeating the call
            // does not create a second row.
            LOG.info("Skipping adding subscriber id={} to mining kpi id={} as they are already a subscriber", subscriberId, miningKpiId);
        } else {
            miningKpiSubscriberDao.create(miningKpiSubscriber);
        }
    }

    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class, enforceBeforeMethodExecution = true)
    public void removeSubscriber(Long miningKpiId, Long subscriberId) {
        MiningKpiSubscriberId miningKpiSubscriberId = new MiningKpiSubscriberId(miningKpiId, subscriberId);
        // Removal goes by the composite key alone and does not read the subscriber list first.
        miningKpiSubscriberDao.delete(miningKpiSubscriberId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class, enforceBeforeMethodExecution = true)
    public void addCurrentUserAsSubscriber(Long miningKpiId) {
        addSubscriber(miningKpiId, getCurrentUserId());
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class, enforceBeforeMethodExecution = true)
    public void removeCurrentUserAsSubscriber(Long miningKpiId) {
        removeSubscriber(miningKpiId, getCurrentUserId());
    }

    /**
     * Get subscribers by kpi ID. Only mining process viewers or analysts are allowed to use this method.
     * @param miningKpiId the mining KPI ID
     * @return List of Mining KPI Subscribers
     */
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiSubscriber.class)
    public List<MiningKpiSubscriber> getSubscribersByKpiId(Long miningKpiId) {
        return miningKpiSubscriberDao.getSubscribersByKpiId(miningKpiId);
    }

    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public void deleteAll() {
        miningKpiSubscriberDao.deleteAll();
    }

    /**
     * Maps the session username to a UserRef, fetches the User for it and returns its database id.
     * If getUsers returns no entry for the ref, map.get yields null and getRdbmsId throws a
     * NullPointerException.
     */
    private Long getCurrentUserId() {
        String currentUsername = serviceContextProvider.get().getName();
        UserRef userRef = userService.getUserRef(currentUsername);
        // getUsers accepts a set, so the single ref is wrapped in a one-element set and the same
        // ref is used as the lookup key.
        Map<UserRef, User> userMap = userService.getUsers(Sets.newHashSet(userRef));
        return userMap.get(userRef).getRdbmsId();
    }

}
