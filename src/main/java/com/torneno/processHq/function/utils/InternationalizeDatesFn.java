/*
 * Rewrites date strings written in US English into the caller's locale. eval returns the input
 * list unchanged when the context locale is Locale.US and no format is given. Otherwise each
 * string goes through internationalizeDate, which parses it under Locale.US with the given
 * pattern, or MMM yyyy by default, and formats the result with the same pattern under the context
 * locale. One unparseable string fails the whole call with a ScriptException.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processmining.BetaSupportedFunction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternationalizeDatesFn
    extends BetaSupportedFunction
{

    private static final Logger LOG = LoggerFactory.getLogger(InternationalizeDatesFn.class);

    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_internationalizeDatesFn");
    private static final String PARAM_DATES = "dates";
    private static final String PARAM_DATE_FORMAT = "dateFormat";

    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_DATES)
            .optional(PARAM_DATE_FORMAT)
            .build(this);

    public InternationalizeDatesFn(FeatureToggleClient featureToggleClient) {
      super(featureToggleClient);
    }

	@Override
    public Value eval( EvalPath evalPath, Value[] value, AppianScriptContext context )
            throws ScriptException
    {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        // The dates argument must arrive as a String array; the output keeps one entry per input,
        // in input order.
        List<String> dates = Arrays.asList((String[])params.get(PARAM_DATES));
        String dateFormat = params.getString(PARAM_DATE_FORMAT);

        // Immediately return when no conversion is needed
        if (context.getLocale() == Locale.US && Objects.equals(dateFormat, Type.STRING.nullOf())){
            return Type.LIST_OF_STRING.valueOf(dates.toArray(String[]::new));
        }
        List<String> internationalizedDates = new ArrayList<>();

        for (String date : dates) {
            internationalizedDates.add(
                    internationalizeDate(date, dateFormat, context));
        }

        return Type.LIST_OF_STRING.valueOf(internationalizedDates.toArray(String[]::new));
      }

    private static String internationalizeDate(String date, String dateFormat, AppianScriptContext context) throws ScriptException {
      try{
        String dateTimeFormat = dateFormat;
        // With no format the pattern is MMM yyyy, an abbreviated month name followed by a
        // four-digit year.
        if(Objects.equals(dateFormat, Type.STRING.nullOf())){
          dateTimeFormat = "MMM yyyy";
        }
        // Parse the date as written in US locale format
        SimpleDateFormat simpleDateFormatUsLocale = new SimpleDateFormat(dateTimeFormat, Locale.US);
        // DateFormat.parse reads from the start of the string and can leave trailing text unread
        // without raising an error.
        Date time = simpleDateFormatUsLocale.parse(date);
        // Format the date in user locale format
        SimpleDateFormat simpleDateFormatUserLocale = new SimpleDateFormat(dateTimeFormat, context.getLocale());
        return simpleDateFormatUserLocale.format(time);
        }
        catch(ParseException e){
            // The cause is not attached; only the offending string appears in the logged and
            // thrown message.
            final String errorMessage = "Could not parse date " + date;
            LOG.error(errorMessage);
            throw new ScriptException(errorMessage);
        }
    }

}
