/*
 * Reports whether the dark theme applies to the current user by asking the branding facade on each
 * call and wrapping its answer as an expression boolean. Arguments are ignored, and the function
 * always declares the RDBMS resource category.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;

/**
 * Expression function that reports whether Process HQ should use its dark theme for the current
 * user.
 */
public class ShouldUsePhqDarkThemeForCurrentUserFn extends Function {

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_shouldUsePhqDarkThemeForCurrentUser");

    /**
     * The field is transient, so serializing the function leaves the facade out. It is set only
     * through the constructor.
     */
    private final transient ProcessHqBrandingFacade processHqBrandingFacade;
    
    public ShouldUsePhqDarkThemeForCurrentUserFn(ProcessHqBrandingFacade processHqBrandingFacade) {
        this.processHqBrandingFacade = processHqBrandingFacade;
    }
    
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // The argument array is never read, and the answer comes entirely from the facade at call
        // time.
        boolean isDarkThemeEnabledForPhq = processHqBrandingFacade.shouldUseDarkThemeForPhq();
        // The boolean type is built from an integer flag, 1 for true and 0 for false.
        return Type.BOOLEAN.valueOf(isDarkThemeEnabledForPhq ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
    }
    
    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }

}
