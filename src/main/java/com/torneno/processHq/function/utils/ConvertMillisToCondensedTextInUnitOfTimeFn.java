/*
 * Converts a millisecond duration into short, locale-aware text in minutes, hours, days or weeks,
 * such as "1.5K". eval reads the two keyword parameters, turns the unit name into a
 * PotentialSavingsTimeUnit and passes both, with the context's locale, to getCondensedTextInUnit.
 * That method divides by the unit's length and formats the result with a CompactNumberFormat that
 * getCompactNumberInstance builds from a per-language suffix table. When that text is longer than
 * five characters, the fraction digit is dropped. Each call builds a new formatter, so the
 * fraction-digit changes made during one call never reach another.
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
import com.torneno.core.expr.portable.cdt.PotentialSavingsTimeUnit;
import com.torneno.processHq.utils.MillisecondToDaysConverterUtils;

import java.text.CompactNumberFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Locale;

/**
 *   Parameters:
 *
 *      milliseconds: [Required] The period in milliseconds.
 *
 *      timeUnit: [Required] The unit of time to convert to. Accepts the following values: MINUTES, HOURS, DAYS, or WEEKS.
 *
 *   Returns the period in timeUnit in condensed human readable format.
 */

public class ConvertMillisToCondensedTextInUnitOfTimeFn extends Function
{
    private static final long serialVersionUID = 1L;
    /**
     * Both parameters are required but nullable, so a null can reach eval; a null unit is turned
     * into a ScriptException there.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_MILLISECONDS)
        .requiredNullable(PARAM_TIME_UNIT)
        .build(this);

    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_convertMillisToCondensedTextInUnitOfTime");

    private static final String PARAM_MILLISECONDS = "milliseconds";
    private static final String PARAM_TIME_UNIT = "timeUnit";
    /**
     * Pattern for values under 1000, whose compact slots are empty; its three fraction digits are
     * capped at one or zero by getCondensedTextInUnit.
     */
    private static final String DECIMAL_FORMAT_STANDARD = "#,##0.###";

    /**
     * Slots are indexed by power of ten: 0 to 2 are empty so values under 1000 keep the plain
     * pattern, 3 to 5 are thousands, 6 to 8 millions, 9 to 11 billions and 12 to 14 trillions, and
     * the zeros give the digits shown, so 45,000 with "00K" prints "45K". Any language not matched
     * in getCompactNumberInstance uses this table.
     */
    private static final String[] CONDENSED_FORMAT_COMMON = {"", "", "", 
        "0K", "00K", "000K", 
        "0M", "00M", "000M", 
        "0B", "00B", "000B", 
        "0T", "00T", "000T"};

    /**
     * The language tables follow the same 15-slot layout.
     */
    private static final String[] CONDENSED_FORMAT_ARABIC = {"", "", "", 
        "0\u0623\u0644\u0641", "00\u0623\u0644\u0641", "000\u0623\u0644\u0641", 
        "0\u0645\u0644\u064a\u0648\u0646", "00\u0645\u0644\u064a\u0648\u0646", "000\u0645\u0644\u064a\u0648\u0646", 
        "0\u0645\u0644\u064a\u0627\u0631", "00\u0645\u0644\u064a\u0627\u0631", "000\u0645\u0644\u064a\u0627\u0631", 
        "0\u062a\u0631\u0644\u064a\u0648\u0646", "00\u062a\u0631\u0644\u064a\u0648\u0646", "000\u062a\u0631\u0644\u064a\u0648\u0646"};

    private static final String[] CONDENSED_FORMAT_HEBREW = {"", "", "", 
        "\u05d0\u05b6\u05dc\u05b6\u05e30", "\u05d0\u05b6\u05dc\u05b6\u05e300", "\u05d0\u05b6\u05dc\u05b6\u05e3000", 
        "\u05de\u05b4\u05d9\u05dc\u05b0\u05d9\u05d5\u05b9\u05df0", "\u05de\u05b4\u05d9\u05dc\u05b0\u05d9\u05d5\u05b9\u05df00", "\u05de\u05b4\u05d9\u05dc\u05b0\u05d9\u05d5\u05b9\u05df000", 
        "\u05de\u05b4\u05d9\u05dc\u05b0\u05d9\u05b7\u05e8\u05b0\u05d3\u05bc0", "\u05de\u05b4\u05d9\u05dc\u05b0\u05d9\u05b7\u05e8\u05b0\u05d3\u05bc00", "\u05de\u05b4\u05d9\u05dc\u05b0\u05d9\u05b7\u05e8\u05b0\u05d3\u05bc000", 
        "\u05d8\u05b0\u05e8\u05b4\u05d9\u05dc\u05b0\u05d9\u05d5\u05b9\u05df0", "\u05d8\u05b0\u05e8\u05b4\u05d9\u05dc\u05b0\u05d9\u05d5\u05b9\u05df00", "\u05d8\u05b0\u05e8\u05b4\u05d9\u05dc\u05b0\u05d9\u05d5\u05b9\u05df000"};

    private static final String[] CONDENSED_FORMAT_GREEK = {"", "", "", 
        "0χιλ", "00χιλ", "000χιλ", 
        "0εκ", "00εκ", "000εκ", 
        "0δισ", "00δισ", "000δισ", 
        "0τρισ", "00τρισ", "000τρισ"};

    private static final String[] CONDENSED_FORMAT_RUSSIAN = {"", "", "", 
        "0тыс", "00тыс", "000тыс", 
        "0млн", "00млн", "000млн", 
        "0млрд", "00млрд", "000млрд", 
        "0трлн", "00трлн", "000трлн"};

    private static final String[] CONDENSED_FORMAT_GERMAN = {"", "", "", 
        "0k", "00k", "000k", 
        "0Mio", "00Mio", "000Mio", 
        "0Mrd", "00Mrd", "000Mrd", 
        "0Bio", "00Bio", "000Bio"};

    private static final String[] CONDENSED_FORMAT_SPANISH = {"", "", "", 
        "0mil", "00mil", "000mil", 
        "0M", "00M", "000M", 
        "0MM", "00MM", "000MM", 
        "0B", "00B", "000B"};

    private static final String[] CONDENSED_FORMAT_FRENCH = {"", "", "", 
        "0k", "00k", "000k", 
        "0M", "00M", "000M", 
        "0Md", "00Md", "000Md", 
        "0Bn", "00Bn", "000Bn"};

    private static final String[] CONDENSED_FORMAT_ITALIAN = {"", "", "", 
        "0k", "00k", "000k", 
        "0Mln", "00Mln", "000Mln", 
        "0Mrd", "00Mrd", "000Mrd", 
        "0Bln", "00Bln", "000Bln"};

    private static final String[] CONDENSED_FORMAT_DUTCH = {"", "", "", 
        "0K", "00K", "000K", 
        "0mln", "00mln", "000mln", 
        "0mld", "00mld", "000mld", 
        "0bln", "00bln", "000bln"};

    private static final String[] CONDENSED_FORMAT_SWEDISH = {"", "", "", 
        "0tn", "00tn", "000tn", 
        "0mn", "00mn", "000mn", 
        "0md", "00md", "000md", 
        "0bn", "00bn", "000bn"};

    private static final String[] CONDENSED_FORMAT_POLISH = {"", "", "", 
        "0tys", "00tys", "000tys", 
        "0mln", "00mln", "000mln", 
        "0mld", "00mld", "000mld", 
        "0bln", "00bln", "000bln"};

    private static final String[] CONDENSED_FORMAT_PORTUGUESE = {"", "", "", 
        "0mil", "00mil", "000mil", 
        "0mi", "00mi", "000mi", 
        "0bi", "00bi", "000bi", 
        "0tri", "00tri", "000tri"};

    private static final String[] CONDENSED_FORMAT_TURKISH = {"", "", "", 
        "0B", "00B", "000B", 
        "0Mn", "00Mn", "000Mn", 
        "0Mr", "00Mr", "000Mr", 
        "0Tn", "00Tn", "000Tn"};

    /**
     * Suffixes here change at ten-thousands rather than thousands, so slot 4 (10,000) has a single
     * 0 and 20,000 prints as 2 followed by that slot's suffix.
     */
    private static final String[] CONDENSED_FORMAT_JAPANESE = {"", "", "", 
        "0千", "0万", "00万", 
        "0百万", "0千万", "0億", 
        "00億", "0百億", "0千億", 
        "0兆", "00兆", "0百兆"};

    private static final String[] CONDENSED_FORMAT_KOREAN = {"", "", "", 
        "0천", "0만", "0십만", 
        "0백만", "0천만", "0일억", 
        "0십억", "0백억", "0천억", 
        "0일조", "00일조", "000일조"};

    private static final String[] CONDENSED_FORMAT_CHINESE = {"", "", "", 
        "0千", "0万", "00万", 
        "0百万", "0千万", "0亿", 
        "00亿", "0百亿", "0千亿", 
        "0万亿", "00万亿", "000万亿"};

    @Override
    public Value eval(EvalPath evalPath, Value[] parameters, AppianScriptContext context) 
    throws ScriptException
    {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(parameters);

        // getCondensedTextInUnit needs this to be non-null, because it unboxes the Long when
        // dividing.
        Long milliseconds = MillisecondToDaysConverterUtils.parseMillisFromValue(params.getValue(PARAM_MILLISECONDS));
        final String timeUnit = params.getString(PARAM_TIME_UNIT);    
        
        PotentialSavingsTimeUnit enumTypeUnit;
        try {
            // valueOf needs the exact constant name, so "hours" is rejected; an unknown name
            // throws IllegalArgumentException and a null one NullPointerException, and both are
            // rethrown as a ScriptException that quotes the value.
            enumTypeUnit = PotentialSavingsTimeUnit.valueOf(timeUnit);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ScriptException("Unknown PotentialSavingsTimeUnit value '" + timeUnit + "'", e);
        }

        // The locale chooses both the suffix table and the decimal symbols.
        return Type.STRING.valueOf(getCondensedTextInUnit(milliseconds, enumTypeUnit, context.getLocale()));
    }

    public String getCondensedTextInUnit(Long milliseconds, PotentialSavingsTimeUnit timeUnit, Locale locale) 
    {
        // As a switch expression over the enum, this must name every constant. For example,
        // 5,400,000 ms in HOURS is 5,400,000 / 3,600,000 = 1.5, and WEEKS divides by 604,800,000.
        final double valueInTimeUnit = switch(timeUnit) {
            case MINUTES -> (double) milliseconds / Duration.ofMinutes(1).toMillis();
            case HOURS -> (double) milliseconds / Duration.ofHours(1).toMillis();
            case DAYS -> (double) milliseconds / Duration.ofDays(1).toMillis();
            case WEEKS -> (double) milliseconds / Duration.ofDays(7).toMillis();
        };

        NumberFormat condensedFormatter = getCompactNumberInstance(locale);
        // The first pass allows one fraction digit: 1,530 minutes gives "1.5K" with the common
        // table.
        condensedFormatter.setMaximumFractionDigits(1);
        String textWithDecimal = condensedFormatter.format(valueInTimeUnit);

        // Drop the fractional digit when the text gets too long
        if (textWithDecimal.length() > 5) {
            // The limit counts characters including the suffix: 123,400 first gives "123.4K" (six
            // characters) and is redone as "123K". Longer suffixes such as "Mio" reach the limit
            // sooner.
            condensedFormatter.setMaximumFractionDigits(0);
            textWithDecimal = condensedFormatter.format(valueInTimeUnit);
        }

        // A tiny negative such as -0.01 rounds to "-0"; comparing with the formatted -0.0 catches
        // that text and returns the unsigned zero instead.
        if (textWithDecimal.equals(condensedFormatter.format(-0.0))) return condensedFormatter.format(0.0);
        return textWithDecimal;
    }

    private NumberFormat getCompactNumberInstance(Locale locale)
    {
        // Only the language part of the locale counts, so fr_CA and fr_FR share a table; Hebrew is
        // matched as both "iw" and "he" because Locale may report either code.
        String[] compactPatterns = switch(locale.getLanguage()) {
            case "ar" -> CONDENSED_FORMAT_ARABIC;
            case "de" -> CONDENSED_FORMAT_GERMAN;
            case "el" -> CONDENSED_FORMAT_GREEK;
            case "es" -> CONDENSED_FORMAT_SPANISH;
            case "fr" -> CONDENSED_FORMAT_FRENCH;
            case "it" -> CONDENSED_FORMAT_ITALIAN;
            case "iw", "he" -> CONDENSED_FORMAT_HEBREW;
            case "ja" -> CONDENSED_FORMAT_JAPANESE;
            case "ko" -> CONDENSED_FORMAT_KOREAN;
            case "nl" -> CONDENSED_FORMAT_DUTCH;
            case "pl" -> CONDENSED_FORMAT_POLISH;
            case "pt" -> CONDENSED_FORMAT_PORTUGUESE;
            case "ru" -> CONDENSED_FORMAT_RUSSIAN;
            case "sv" -> CONDENSED_FORMAT_SWEDISH;
            case "tr" -> CONDENSED_FORMAT_TURKISH;
            case "zh" -> CONDENSED_FORMAT_CHINESE;
            default -> CONDENSED_FORMAT_COMMON;
        };
        // The locale's symbols set the decimal separator, so 1.5K in German prints "1,5k".
        return new CompactNumberFormat(DECIMAL_FORMAT_STANDARD, DecimalFormatSymbols.getInstance(locale), compactPatterns);
    }

}
