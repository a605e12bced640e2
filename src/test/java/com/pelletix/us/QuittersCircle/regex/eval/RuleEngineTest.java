package com.pelletix.us.QuittersCircle.regex.eval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tile rule engine: braces group the operands, operators apply left to right, and an operand
 * that does not parse as a number makes a comparison false.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RuleEngineTest {

    @Test
    public void decidesTrueFalseAndMalformedRules() {
        assertTrue(ExpressionEvaluator.evaluate("{Value.ToNumber(5)} > {Value.ToNumber(3)}"));
        assertTrue(ExpressionEvaluator.evaluate("{Value.ToBoolean(true)} && {{Value.ToNumber(2)} < {Value.ToNumber(4)}}"));

        assertFalse(ExpressionEvaluator.evaluate("{Value.ToNumber(2)} > {Value.ToNumber(3)}"));
        assertFalse(ExpressionEvaluator.evaluate("{Value.ToBoolean(false)} && {Value.ToBoolean(true)}"));

        // the right operand has no "(argument)", so it parses to "" and the comparison is false
        assertFalse(ExpressionEvaluator.evaluate("{Value.ToNumber(5)} > {Value}"));
    }
}
