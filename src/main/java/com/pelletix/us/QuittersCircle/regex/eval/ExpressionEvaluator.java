/*
 * Evaluates expressions built from brace-delimited groups joined by operators, such as {A} && {B},
 * where each innermost group is a function call resolved by ExpressionParser. Group text is split
 * at top-level braces and tokenized into entries that carry their own text as key and the
 * preceding operator as value. The entries are folded left to right with no precedence, so {A} -
 * {B} > {C} means (A - B) > C. && and || short-circuit, and a step that hits a number or null
 * failure gives false.
 */
package com.pelletix.us.QuittersCircle.regex.eval;

import android.text.TextUtils;

import com.pelletix.questionnaire.model.Response;
import com.pelletix.us.QuittersCircle.regex.model.RegexEntry;

import java.util.ArrayList;

public class ExpressionEvaluator {

    private static Response evaluateStep(RegexEntry input, Response previousResponse) {
        if ( isBooleanResponse(previousResponse) && isShortCircuitOperator(input, previousResponse) ) {
            return previousResponse;
        } else {
            return ExpressionParser.parse(input.getKey());
        }
    }

    /**
     * Drops bare operator strings and gives each remaining entry the string just before it as its
     * value. In a splitGroups list such as [A, &&, B], that string is the operator, so A gets no
     * value and B gets &&. The first two positions never get a value.
     */
    private static ArrayList<RegexEntry> tokenize(final ArrayList<String> expressions) {
        final ArrayList<RegexEntry> tokenized = new ArrayList<>(expressions.size());
        final int size = expressions.size();

        for (int i = 0; i < size; i++) {
            // Don't include operators in this collection
            if ( expressions.get(i).equals("&&")
                    || expressions.get(i).equals("||")
                    || expressions.get(i).equals(">")
                    || expressions.get(i).equals("<")
                    || expressions.get(i).equals("==")
                    || expressions.get(i).equals("-")) {
                continue;
            }

            RegexEntry entry = new RegexEntry();
            entry.setKey(expressions.get(i).trim());
            if ( i > 1 ) {
                entry.setValue(expressions.get(i-1).trim());
            }
            tokenized.add(entry);
        }

        return tokenized;
    }

    /**
     * The initial empty response is not boolean, so the first entry is never skipped.
     */
    private static boolean isBooleanResponse(Response previousResponse) {
        return previousResponse != null
                && previousResponse.getResponse() != null
                && (previousResponse.getResponseAsString().equalsIgnoreCase("TRUE")
                    || previousResponse.getResponseAsString().equalsIgnoreCase("FALSE"));
    }

    /**
     * The whole string becomes one entry with no operator, so the result is that entry's
     * evaluation. It is true only if its string form equals true ignoring case, so a numeric
     * result gives false.
     */
    public static boolean evaluate(String expression) {
        ArrayList<String> expressions = new ArrayList<>(1);
        expressions.add(expression);

        ArrayList<RegexEntry> options = tokenize(expressions);

        Response response = evaluateTokens(options);

        return Boolean.valueOf(response.getResponseAsString());
    }

    /**
     * < > and - parse both sides as longs, == compares string forms, and || and && use
     * Boolean.valueOf. A parse failure or null response gives FALSE, and an unknown operator
     * yields the entry's own response.
     */
    private static Response applyOperator(final RegexEntry input, Response result) {
        try {
                // Entries without a preceding operator just yield their own response
                if ( input.getValue() == null ) return input.getResponse();

            switch(input.getValue()) {
                case "<" : {
                    return new Response(Long.valueOf(result.getResponseAsString())
                            < Long.valueOf(input.getResponse().getResponseAsString()));
                }
                case ">" : {
                    return new Response(Long.valueOf(result.getResponseAsString())
                            > Long.valueOf(input.getResponse().getResponseAsString()));
                }
                case "==" : {
                    return new Response(result.getResponseAsString().equals(input.getResponse().getResponseAsString()));
                }
                case "-" : {
                    return new Response(Long.valueOf(result.getResponseAsString())
                            - Long.valueOf(input.getResponse().getResponseAsString()));
                }
                case "||" : {
                    return new Response(Boolean.valueOf(result.getResponseAsString())
                            || Boolean.valueOf(input.getResponse().getResponseAsString()));
                }
                case "&&" : {
                    return new Response(Boolean.valueOf(result.getResponseAsString())
                            && Boolean.valueOf(input.getResponse().getResponseAsString()));
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            return new Response(Boolean.FALSE);
        }

        return input.getResponse();
    }

    /**
     * Starting from an empty response lets the first entry, which has no operator, become the
     * running result. The entry's response is stored before combining because applyOperator reads
     * it from the entry.
     */
    private static Response evaluateTokens(final ArrayList<RegexEntry> input) {
        Response previousResponse = new Response("");

        final int size = input.size();
        for (int i = 0; i < size; i++) {
            final RegexEntry entry = input.get(i);

            if ( shouldSkipToken(entry, previousResponse) ) {
                // A skipped entry inherits the decided result and leaves the running result
                // unchanged: in {A} && {B} with A false, B is never parsed.
                entry.setResponse(previousResponse);
            } else {
                entry.setResponse(entry.getKey().contains(String.valueOf('{'))
                        && entry.getKey().contains(String.valueOf('}'))
                        ? evaluateTokens(splitGroups(entry.getKey()))
                        : evaluateStep(entry, previousResponse));

                previousResponse = applyOperator(entry, previousResponse);
            }
        }

        return previousResponse;
    }

    /**
     * Keeps inner braces for recursion, so {{A} || {B}} && {C} gives [{A} || {B}, &&, C]. Text
     * between groups is added as its own element when the next group opens. Text after the last
     * closing brace is dropped.
     */
    private static ArrayList<RegexEntry> splitGroups(String tag) {
        char[] chars = tag.toCharArray();
        String current = "";
        int depth = 0;
        final ArrayList<String> groups = new ArrayList<>();

        for (char c : chars) {
            if ( c == '{' ) {
                if ( depth != 0 ) {
                    current += c;
                } else if (!TextUtils.isEmpty(current)) {
                    groups.add(current.trim());
                    current = "";
                }
                ++depth;
            } else if ( c == '}' ) {
                --depth;

                if ( depth == 0 ) {
                    groups.add(current.trim());
                    current = "";
                } else {
                    current = current + c;
                }
            } else {
                current = current + c;
            }
        }

        return tokenize(groups);
    }

    private static boolean shouldSkipToken(RegexEntry option, Response previousResponse) {
        return isBooleanResponse(previousResponse)
                && isShortCircuitOperator(option, previousResponse);
    }

    /**
     * True when the running result already fixes the outcome: true before || or false before &&.
     */
    private static boolean isShortCircuitOperator(RegexEntry entry, Response previousResponse) {
        return (Boolean.valueOf(previousResponse.getResponseAsString())
                && TextUtils.equals(entry.getValue(), "||"))
                || (!Boolean.valueOf(previousResponse.getResponseAsString())
                && TextUtils.equals(entry.getValue(), "&&"));
    }
}
