/*
 * Checks that the scale bar's validator turns a typed scale into a result and marks as invalid a
 * wrong first number, zero, a negative or non-numeric denominator, a missing colon, and null.
 */
package com.zenvozo.carrymap.jobs.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvozo.carrymap.base.ui.screen.main.map.scalebar.ScaleBarValidator;

import org.junit.Test;

/** The rule for a scale typed in the scale bar's dialog: "1:N" with N above zero. */
public class ScaleBarValidatorTest {

    @Test
    public void acceptsOnlyOneToPositiveNumber() {
        ScaleBarValidator validator = new ScaleBarValidator();
        assertTrue(validator.validate("1:2500").isValid());
        // A fraction after the colon still passes, since 0.5 is above zero, so N need not be
        // whole.
        assertTrue(validator.validate("1:0.5").isValid());
        assertFalse(validator.validate("1:0").isValid());
        assertFalse(validator.validate("1:-5").isValid());
        assertFalse(validator.validate("2:100").isValid());
        assertFalse(validator.validate("1:abc").isValid());
        assertFalse(validator.validate("1").isValid());
        // Null must come back as an invalid result rather than throw.
        assertFalse(validator.validate(null).isValid());
    }
}
