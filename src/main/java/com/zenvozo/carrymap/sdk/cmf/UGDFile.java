package com.zenvozo.carrymap.sdk.cmf;

import java.io.File;
import java.io.IOException;

/**
 * A map package of the older format. It has no device binding: a package that asks for one is
 * refused, as no device is given. Its password and dates are checked as for any package.
 */
public class UGDFile extends CMFile {

    public UGDFile(File file, String password) throws IOException {
        // No device is passed; the password is checked as for any CMFile.
        super(file, null, password);
    }
}
