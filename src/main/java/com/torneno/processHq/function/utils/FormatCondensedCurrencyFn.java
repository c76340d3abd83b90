/*
 * Expression function phq_util_formatCondensedCurrency, which formats an amount with an ISO
 * currency code for the caller's locale using ICU number formats. Amounts of one hundred thousand
 * or more use the short compact style, and smaller ones use the accounting currency style. Both
 * drop fractions by flooring and show the currency's narrow symbol name. eval reads the two
 * required keyword parameters, formats the amount, and removes every '~' from the result.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.ibm.icu.text.CompactDecimalFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.Currency;

import java.util.Locale;

public class FormatCondensedCurrencyFn extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_formatCondensedCurrency");

    /**
     * Inclusive threshold: 100000.0 takes the compact branch, while 99999.9 floors to 99999 in the
     * accounting style, and every negative amount uses the accounting style.
     */
    private static final Double HUNDRED_THOUSAND = 100000.00;

    private static final String PARAM_VALUE = "value";
    private static final String PARAM_ISO_CODE = "isoCode";

    private final transient KeywordedFunctionHelper keywordHelper;

    public FormatCondensedCurrencyFn() {
        super();
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_VALUE)
                .requiredNotNull(PARAM_ISO_CODE)
                .build(this);

    }

    public String formatCompactCurrency(Double value, String isoCode, Locale locale) {
        Currency currency = Currency.getInstance(isoCode);
        // A null or NaN amount returns only the currency symbol, with no number.
        if (value == null || value.isNaN()) {
            return currency.getSymbol(locale);
        }

        NumberFormat formatter;
        if (value >= HUNDRED_THOUSAND) {
            formatter = CompactDecimalFormat.getInstance(locale, CompactDecimalFormat.CompactStyle.SHORT);
        }
        else {
            formatter = (DecimalFormat) DecimalFormat.getInstance(locale, NumberFormat.ACCOUNTINGCURRENCYSTYLE);
        }
        formatter.setCurrency(currency);

        formatter.setMaximumFractionDigits(0);
        // The value is floored rather than rounded, so 1234.99 becomes 1234 and -0.5 becomes -1;
        // infinite values are left as they are and print with an empty infinity symbol.
        if(!Double.isInfinite(value)) {
            value = Math.floor(value);
        }
        // This cast holds for both branches because ICU's CompactDecimalFormat extends
        // DecimalFormat.
        DecimalFormatSymbols daf = ((DecimalFormat) formatter).getDecimalFormatSymbols();

        // The narrow name is set as both the local and the international symbol, so whichever
        // symbol the pattern uses shows the same text.
        String currencyName = currency.getName(locale, Currency.NARROW_SYMBOL_NAME, null);
        daf.setInternationalCurrencySymbol(currencyName);
        daf.setCurrencySymbol(currencyName);
        daf.setInfinity("");
        ((DecimalFormat) formatter).setDecimalFormatSymbols(daf);
        formatter.setGroupingUsed(true);


        return formatter.format(value);

    }


    @Override
    public Value eval(EvalPath evalPath, final Value[] value,final AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

        // Both parameters are declared requiredNotNull, so neither value is missing when it is
        // read here.
        Double currencyValue = params.getValue(PARAM_VALUE).doubleValue();
        String isoCode = params.getValue(PARAM_ISO_CODE).toString();

        String formattedCurrency = formatCompactCurrency(currencyValue, isoCode, context.getLocale());
        // Every '~' character is stripped from the ICU output before it is returned as a string.
        return Type.STRING.valueOf(formattedCurrency.replace(String.valueOf('~'),""));
    }

}
