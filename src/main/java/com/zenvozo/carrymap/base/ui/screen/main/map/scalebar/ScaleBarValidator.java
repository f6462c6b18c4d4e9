/*
 * Accepts a scale text only when it starts with "1:" and the rest parses as a number above zero,
 * e.g. "1:25000".
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.scalebar;

import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.ade.core.validation.validator.Validator;

public class ScaleBarValidator implements Validator<String> {

    @Override
    public Result validate(String value) {
        // A null or too-short value makes substring throw before the prefix check, and the catch
        // turns that into invalid.
        try {
            double denominator = Double.parseDouble(value.substring(2));
            if (value.substring(0, 2).equals("1:")
                    && denominator > 0) {
                return Result.valid();
            }
        } catch (Exception e) {
        }
        return Result.invalid();
    }
}
