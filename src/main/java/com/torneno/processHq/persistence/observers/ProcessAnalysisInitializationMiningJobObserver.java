/*
 * Provisions a mining process's analysis setup once a mining job has created an event log.
 * performPostAction first gets or creates the process's default scope and that scope's default
 * KPIs, then looks up the process's analysis config. With no config it creates a default one bound
 * to the default scope. With a config it forwards any serialized custom field request carried by
 * the job to the process mining client. Failures in the config step are logged and swallowed,
 * while exceptions from the scope and KPI steps reach the caller.
 */
package com.torneno.processHq.persistence.observers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.service.MiningJobObserver;
import com.torneno.miningdatasync.service.MiningJobPostUpdateInfo;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.helper.DefaultMiningObjectProvider;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.CustomFieldRequest;
import com.torneno.processminingclient.generated.model.CustomFieldRequestFieldDefaultValue;
import com.torneno.processminingclient.service.ProcessMiningClientService;

import java.io.IOException;
import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessAnalysisInitializationMiningJobObserver implements MiningJobObserver {

    private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
    private final ProcessMiningClientService processMiningClientService;
    private final ProcessMiningCredentialFactory processMiningCredentialFactory;
    /**
     * Supplies the default scope, default KPIs and default analysis config, so the scope is always
     * in place before a config is built on it.
     */
    private final DefaultMiningObjectProvider defaultMiningObjectsProvider;
    private static final Logger LOG = LoggerFactory.getLogger(ProcessAnalysisInitializationMiningJobObserver.class);

    public ProcessAnalysisInitializationMiningJobObserver(MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
                                                          ProcessMiningClientService processMiningClientService,
                                                          ProcessMiningCredentialFactory processMiningCredentialFactory,
                                                          DefaultMiningObjectProvider defaultMiningObjectProvider) {
        this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
        this.processMiningClientService = processMiningClientService;
        this.processMiningCredentialFactory = processMiningCredentialFactory;
        this.defaultMiningObjectsProvider = defaultMiningObjectProvider;
    }

    /**
     * Jobs that did not create an event log return without any effect. Only the config lookup and
     * its follow-up sit inside the try block, so a failure there cannot stop the scope and KPIs
     * from being created first.
     */
    public void performPostAction(MiningJobPostUpdateInfo info) throws InsufficientPrivilegesException, ObjectNotFoundException {
        // only perform post action for mining jobs that created an event log
        if (info.isEventLogCreation()) {
            MiningProcess miningProcess = info.getMiningProcess();
            // The scope is fetched or created before the try block because the default-config
            // branch needs it as an argument.
            MiningScope defaultScope = defaultMiningObjectsProvider.getOrCreateDefaultScopeForProcess(miningProcess);
            defaultMiningObjectsProvider.getOrCreateDefaultKpisForScope(defaultScope);
            try {
                MiningProcessAnalysisConfig config =
                    miningProcessAnalysisConfigService.getConfigForProcess(miningProcess.getId());
                // Only a process that already has a config gets a custom field; a first-time
                // process gets a default config instead, and no custom field is created in that
                // same call.
                if (config != null) {
                    createCustomFieldFromLoadJobInfo(info, miningProcess);
                } else {
                    defaultMiningObjectsProvider.createDefaultProcessAnalysisConfig(miningProcess, defaultScope);
                }
            } catch (Exception e) {
                String message = String.format("Failed to provision Executive Dashboard with miningProcessId %d",
                                               info.getMiningProcess().getId());
                LOG.error(message, e);
            }
        }
    }

    /**
     * Does nothing when the job carries no serialized request; otherwise it parses the JSON, sets
     * the field's default value and sends the request under a freshly obtained credential.
     */
    private void createCustomFieldFromLoadJobInfo(MiningJobPostUpdateInfo info, MiningProcess miningProcess)
            throws IOException, ProcessMiningClientException {
        String customFieldRequestAsString = info.getCustomFieldRequestSerialized();
        // only create custom field if a custom field request exists
        if (customFieldRequestAsString != null) {
            CustomFieldRequest customFieldRequest = CustomFieldRequest.fromJson(customFieldRequestAsString);
            // Overwrites whatever default value the serialized request carried, so every field
            // created here starts at zero.
            customFieldRequest.setFieldDefaultValue(new CustomFieldRequestFieldDefaultValue(BigDecimal.valueOf(0.0)));
            ProcessMiningCredential credential = processMiningCredentialFactory.getProcessMiningCredential();
            // The field is created against the process's log id, not its process id.
            processMiningClientService.createCustomField(credential, miningProcess.getLogId(), customFieldRequest);
        }
    }

}
