package com.zenvozo.carrymap.base.core.validation;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.ade.core.validation.validator.Validator;
import com.zenvozo.carrymap.base.R;

/**
 * Checks the name of a new feature class of a GeoPackage: it must not be blank, must start with
 * a letter or an underscore and may hold only letters, digits, underscores and spaces, which
 * keeps it a valid table name.
 */
public class FeatureClassNameValidator implements Validator<String> {

    @Override
    public Result validate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return Result.invalid(new Message(R.string.header_sorry, R.string.frg_map_new_feature_layer_name_error));
        }
        // The untrimmed value is checked, so a name that starts with a space passes the blank
        // check but fails here.
        char first = value.charAt(0);
        // Character.isLetter accepts letters of any script, not only ASCII.
        if (!Character.isLetter(first) && first != '_') {
            return Result.invalid(new Message(R.string.header_sorry, R.string.frg_map_new_feature_layer_name_error));
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Spaces are allowed anywhere after the first character, including at the end.
            if (!Character.isLetterOrDigit(c) && c != '_' && c != ' ') {
                return Result.invalid(new Message(R.string.header_sorry, R.string.frg_map_new_feature_layer_name_error));
            }
        }
        return Result.valid();
    }
}
