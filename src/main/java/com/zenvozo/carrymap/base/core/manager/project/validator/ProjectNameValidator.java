package com.zenvozo.carrymap.base.core.manager.project.validator;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.ade.core.validation.validator.Validator;
import com.zenvozo.carrymap.base.R;

/**
 * Checks a project name: the project is kept in a folder of that name, so the name must not be
 * blank, may not start with a dot and may hold no character a file name cannot.
 */
public class ProjectNameValidator implements Validator<String> {

    /**
     * Path separators and characters common file systems bar from file names.
     */
    private static final String FORBIDDEN = "/\\:*?\"<>|";

    @Override
    public Result validate(String value) {
        // Only an all-whitespace name counts as blank. Spaces around other text are kept, not
        // trimmed.
        if (value == null || value.trim().isEmpty()) {
            return Result.invalid(new Message(R.string.header_sorry, R.string.msg_project_name_empty));
        }
        // Also rejects "." and "..", which name folders other than a new one.
        if (value.startsWith(".")) {
            return Result.invalid(new Message(R.string.header_sorry, R.string.msg_failed_name_file));
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Control characters such as tab or newline are refused too.
            if (FORBIDDEN.indexOf(c) >= 0 || Character.isISOControl(c)) {
                return Result.invalid(new Message(R.string.header_sorry, R.string.msg_failed_name_file));
            }
        }
        return Result.valid();
    }
}
