/*
 * Exposes an expression function that maps a record field type to the name of a process mining
 * semantic type. eval reads its single argument as a Type and asks MiningDataUtils for the
 * matching MiningDataSemanticType. It translates that constant, case by case, into the
 * ProcessMiningSemanticType of the same name and returns it as text. When no translation applies,
 * it returns a null value.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningSemanticType;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningDataUtils;

public class GetSemanticForFieldType extends Function{
    
    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getSemanticForFieldType");
    
    private static final String[] KEYWORDS =
        new String[] { "fieldType"};

    public GetSemanticForFieldType() {
        this.setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        // Exactly one argument is allowed, and its raw value must be a Type instance, or the cast
        // on the next line throws ClassCastException.
        ParameterCountException.check(value, 1, 1);
        Type recordFieldType = (Type) value[0].getValue();
        MiningDataSemanticType semanticTypeFromMap = MiningDataUtils.getMiningDataSemanticByType(recordFieldType);
        ProcessMiningSemanticType processMiningSemanticType = getProcessMiningSemanticType(semanticTypeFromMap);
        // The returned text comes from the enum constant's toString. A missing mapping becomes a
        // typed null value rather than an empty string.
        return processMiningSemanticType == null ? Type.NULL.nullValue() : Type.STRING.valueOf(processMiningSemanticType.toString());
    }
    
    /**
     * Each listed constant maps to the ProcessMiningSemanticType of the same name. Any other
     * constant falls to default and yields null, so a constant added to MiningDataSemanticType is
     * reported as null until a case is added here.
     */
    private ProcessMiningSemanticType getProcessMiningSemanticType(MiningDataSemanticType semanticTypeFromMap) {
        
        switch (semanticTypeFromMap) {
        case CASE_ID:
            return ProcessMiningSemanticType.CASE_ID;
        case ACTION:
            return ProcessMiningSemanticType.ACTION;
        case START:
            return ProcessMiningSemanticType.START;
        case COMPLETE:
            return ProcessMiningSemanticType.COMPLETE;
        case CATEGORIAL_ATTRIBUTE:
            return ProcessMiningSemanticType.CATEGORIAL_ATTRIBUTE;
        case NUMERIC_ATTRIBUTE:
            return ProcessMiningSemanticType.NUMERIC_ATTRIBUTE;
        case DESCRIPTIVE_ATTRIBUTE:
            return ProcessMiningSemanticType.DESCRIPTIVE_ATTRIBUTE;
        case EVENT_USER:
            return ProcessMiningSemanticType.EVENT_USER;
        case AUTOMATION_TYPE:
            return ProcessMiningSemanticType.AUTOMATION_TYPE;
        default:
            return null;
        }
    }
}
