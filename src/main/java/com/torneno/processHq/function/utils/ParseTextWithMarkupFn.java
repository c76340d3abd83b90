/*
 * Splits text containing *** and !!! markup into an ordered list of dictionaries, each with text,
 * style and color keys, for the sys-domain function registered under FN_ID. eval walks the input
 * with one regex. Unmarked text between runs gets empty style and color. A *** run gets the style
 * argument and a !!! run gets the color argument. Each run's inner text is scanned again, so
 * nested markup of the other kind receives both. Joining the text values in order gives back the
 * input with the matched marker pairs removed; unpaired markers stay as plain text.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.data.ImmutableDictionary;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseTextWithMarkupFn extends BetaSupportedFunction {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_parseTextWithMarkup");

    private static final String PARAM_TEXT = "text";
    private static final String PARAM_STYLE = "style";
    private static final String PARAM_COLOR = "color";
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_TEXT)
            .optional(PARAM_STYLE)
            .optional(PARAM_COLOR)
            .build(this);

    public ParseTextWithMarkupFn(FeatureToggleClient featureToggleClient){
        super(featureToggleClient);
    }

    @Override
    public Value<ImmutableDictionary[]> eval(final EvalPath evalPath, Value[] value, final AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        String resourceString = params.getString(PARAM_TEXT);
        String selectedStyle = params.getString(PARAM_STYLE);
        String selectedColor = params.getString(PARAM_COLOR);
        
        List<ImmutableDictionary> textItems = new ArrayList<>();
        // Group 1 is the opening marker, and the backreference requires the same marker to close
        // it. The lazy group 2 ends at the first repeat of that marker, so group 2 never contains
        // its own marker. Because "." excludes line terminators, a run that spans a line break is
        // not matched and stays plain. Example: "a ***b*** c" gives "a " plain, "b" with the style
        // and " c" plain.
        Pattern pattern = Pattern.compile("([*]{3}|!!!)(.*?)(\\1)");
        Matcher matcher = pattern.matcher(resourceString);
        // End of the last consumed match; all input before this index has already been emitted.
        int currIndex = 0;
        // If no matches are found at all, then just put the input as one dictionary
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            
            // Before moving towards the match, capture the text from the currIndex to the matched section, with no styling 
            if (currIndex < matchStart) {
                String plainText = resourceString.substring(currIndex, matchStart);
                textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                        new Value[]{Type.STRING.valueOf(plainText), Type.STRING.valueOf(""), Type.STRING.valueOf("")}));
            }
            String marker = matcher.group(1);
            String text = matcher.group(2);
            
            // If a string between *** these or !!! these tags is wrapped again in ***/!!! tags, the inner text gets both the style and the color
            Matcher doubleWrappedMatcher = pattern.matcher(text);
            if (doubleWrappedMatcher.find()) {
                // Parts of the outer run that lie outside the inner runs keep only the outer
                // marker's attribute.
                String outerStyle = "***".equals(marker) ? selectedStyle : "";
                String outerColor = "!!!".equals(marker) ? selectedColor : "";
                int innerIndex = 0;
                do {
                    if (innerIndex < doubleWrappedMatcher.start()) {
                        textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                                new Value[]{Type.STRING.valueOf(text.substring(innerIndex, doubleWrappedMatcher.start())), Type.STRING.valueOf(outerStyle), Type.STRING.valueOf(outerColor)}));
                    }
                    String doubleWrappedText = doubleWrappedMatcher.group(2);
                    textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                            new Value[]{Type.STRING.valueOf(doubleWrappedText), Type.STRING.valueOf(selectedStyle), Type.STRING.valueOf(selectedColor)}));
                    innerIndex = doubleWrappedMatcher.end();
                } while (doubleWrappedMatcher.find());
                // Emits the outer run's text after its last inner run, such as " z" in the example
                // above.
                if (innerIndex < text.length()) {
                    textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                            new Value[]{Type.STRING.valueOf(text.substring(innerIndex)), Type.STRING.valueOf(outerStyle), Type.STRING.valueOf(outerColor)}));
                }
            // Add to array of dictionaries to return
            } else if ("***".equals(marker)) {
                textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                        new Value[]{Type.STRING.valueOf(text), Type.STRING.valueOf(selectedStyle), Type.STRING.valueOf("")}));
            } else if ("!!!".equals(marker)) {
                textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                        new Value[]{Type.STRING.valueOf(text), Type.STRING.valueOf(""), Type.STRING.valueOf(selectedColor)}));
            }
            // Moving past the closing marker makes the next find and the gap check start after
            // this run.
            currIndex = matchEnd; 
        }
        
        //If any text remains after the last tag, put it in one last text item
        if (currIndex < resourceString.length()) {
            String plainText = resourceString.substring(currIndex);
            textItems.add(new ImmutableDictionary(new String[]{PARAM_TEXT, PARAM_STYLE, PARAM_COLOR},
                    new Value[]{Type.STRING.valueOf(plainText), Type.STRING.valueOf(""), Type.STRING.valueOf("")}));
        }
        
        // Items keep input order, which matters because the caller rebuilds the text by
        // concatenation.
        return Type.LIST_OF_MAP.valueOf(textItems.<ImmutableDictionary>toArray(new ImmutableDictionary[0]));
    }
}
