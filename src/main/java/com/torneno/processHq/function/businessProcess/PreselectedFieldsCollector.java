/*
 * Collects, for either the case or the event side of a mining process, the field metadata a mining
 * data provider reports, along with the user's non-custom field selections. The public entry picks
 * which provider is the subject and passes the other provider's dataset root record type UUID as
 * the companion. getFieldInfos reads the subject's process fields once and builds two things from
 * them: analyst custom field DTOs and a selection list that leaves out custom fields. It then asks
 * the registry for field infos, keyed by the provider type's factory UUID and the subject's root
 * UUID. The nested holder pairs the registry's answer with that same selection list.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.miningdatasync.data.MiningDataFieldInfo;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.error.ProcessSyncException;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreselectedFieldsCollector {
    private final transient Logger logger = LoggerFactory.getLogger(PreselectedFieldsCollector.class);
    private final transient MiningDataProviderRegistry miningDataProviderRegistry;

    public PreselectedFieldsCollector(MiningDataProviderRegistry miningDataProviderRegistry) {
        this.miningDataProviderRegistry = miningDataProviderRegistry;
    }

    /**
     * ProcessSyncException propagates unchanged. Any other exception, including
     * MiningDataProviderException or a runtime failure, is logged and yields a holder with two
     * empty lists instead.
     */
    public MiningDataFieldsAndUserSelectionInfos getEventOrCasePreselectedFields(MiningProcessProvider caseMiningProcessProvider, MiningProcessProvider eventMiningProcessProvider, boolean isForEvent) {
        try {
            if (isForEvent) {
                // For events, the event provider is the subject and the case dataset's root UUID
                // is the companion. The else branch swaps the roles.
                return getPreselectedFields(eventMiningProcessProvider, caseMiningProcessProvider.getDataset().getRootRecordTypeUuid());
            } else {
                return getPreselectedFields(caseMiningProcessProvider, eventMiningProcessProvider.getDataset().getRootRecordTypeUuid());
            }
        } catch (ProcessSyncException syncException) {
            // Rethrown here so that sync failures reach the caller rather than turning into the
            // empty fallback below.
            throw syncException;
        } catch (Exception e) {
            logger.error("Could not get preselected fields for mining process", e);
            return new MiningDataFieldsAndUserSelectionInfos(new ArrayList<>(), new ArrayList<>());
        }
    }

    private MiningDataFieldsAndUserSelectionInfos getPreselectedFields(MiningProcessProvider miningProcessProvider, String companionRecordUuid) throws MiningDataProviderException {
        return getFieldInfos(miningProcessProvider, companionRecordUuid);
    }

    private MiningDataFieldsAndUserSelectionInfos getFieldInfos(MiningProcessProvider miningProcessProvider, String companionRecordUuid) throws MiningDataProviderException {
        // The set is read once and feeds both the DTO conversion and the selection filter, so both
        // are derived from the same fields.
        Set<MiningProcessField> miningProcessFields = miningProcessProvider.getMiningProcessFields();
        List<AnalystCustomFieldDto> analystCustomFieldDtos = getAnalystCustomFieldsFromFields(miningProcessFields, miningProcessProvider.getDataset().getRootRecordTypeUuid());
        String dataProviderFactoryUuid = miningProcessProvider.getProviderType().getDataProviderFactoryUuid();
        String providerUuid = miningProcessProvider.getDataset().getRootRecordTypeUuid();
        List<MiningUserSelectedField> miningUserSelectionWithoutCustomFields = getMiningUserSelectionWithoutCustomFields(miningProcessFields);
        List<MiningDataFieldInfo> dataFieldInfos = miningDataProviderRegistry.getFieldInfosForMiningDataProvider(dataProviderFactoryUuid, providerUuid, companionRecordUuid, miningUserSelectionWithoutCustomFields, analystCustomFieldDtos);

        // The selection list returned is the same instance that was handed to the registry.
        return new MiningDataFieldsAndUserSelectionInfos(dataFieldInfos, miningUserSelectionWithoutCustomFields);
    }

    private List<MiningUserSelectedField> getMiningUserSelectionWithoutCustomFields(Set<MiningProcessField> miningProcessFields) {
        // Keeps only fields that have a dataset field and no custom-field info. For example, from
        // three fields where one lacks a dataset field and one is custom, only the third survives.
        // The fourth factory argument is always null, and the output order follows the set's
        // iteration order.
        return miningProcessFields.stream()
            .filter(miningProcessField -> miningProcessField.getDatasetField() != null && miningProcessField.getDatasetField().getDatasetCustomFieldInfo() == null)
            .map(miningProcessField -> MiningUserSelectedField.miningUserSelectedField(miningProcessField.getDatasetField().getFieldPath(),
                miningProcessField.getDatasetField().getDisplayName(), miningProcessField.getSemantic(), null, miningProcessField.getDatasetField().getDescription()))
            .collect(Collectors.toList());
    }

    private List<AnalystCustomFieldDto> getAnalystCustomFieldsFromFields(Set<MiningProcessField> miningProcessFields,
            String datasetRecordUuid) {
        return MiningDataUtils.convertMiningProcessFieldToDto(miningProcessFields, datasetRecordUuid);
    }

    /**
     * Stores the lists exactly as given, without copying. The package-private setter lets
     * same-package code replace the field infos after construction.
     */
    public static class MiningDataFieldsAndUserSelectionInfos {
        private List<MiningDataFieldInfo> miningDataFieldInfos;
        private List<MiningUserSelectedField> miningUserSelectedFields;

        MiningDataFieldsAndUserSelectionInfos(List<MiningDataFieldInfo> miningDataFieldInfos, List<MiningUserSelectedField> miningUserSelectedFields) {
            this.miningDataFieldInfos = miningDataFieldInfos;
            this.miningUserSelectedFields = miningUserSelectedFields;
        }

        public List<MiningDataFieldInfo> getMiningDataFieldInfos() {
            return miningDataFieldInfos;
        }

        void setMiningDataFieldInfos(List<MiningDataFieldInfo> updatedMiningDataFieldInfos) {
            this.miningDataFieldInfos = updatedMiningDataFieldInfos;
        }

        public List<MiningUserSelectedField> getMiningUserSelectedFields() {
            return miningUserSelectedFields;
        }
    }
}
