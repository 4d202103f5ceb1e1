/*
 * Checks that license checking refuses rather than passes when its configuration or the files it
 * names are missing. The properties path is static state shared by every LicenseChecker, so each
 * test sets it and the AfterEach hook clears it.
 */
package com.selberia.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCheckerTest {

    @AfterEach
    void resetPropertiesPath() {
        // Passing null keeps a temp-directory path from leaking into later tests, such as the
        // check command run through App.
        LicenseChecker.setPropertiesFilePath(null);
    }

    @Test
    void checkWithShippedPropertiesRefuses() {
        // With the project's own properties, "check" prints only the failure line, ended by the
        // platform line separator.
        assertEquals("license check failed" + System.lineSeparator(), AppTest.run("check"));
    }

    @Test
    void missingPropertiesOrLicenseFilesAreRefused(@TempDir Path dir) throws IOException {
        // Case one: the properties file itself does not exist.
        LicenseChecker.setPropertiesFilePath(dir.resolve("absent.properties").toString());
        assertThrows(LicenseCheckException.class, () -> new LicenseChecker().checkLicense());

        // Case two: the properties file exists, but its LicenseFilePath and PGPPubKeyFilePath keys
        // point at absent files; checking must still throw.
        Path props = Files.writeString(dir.resolve("mllicense.properties"),
                "LicenseFilePath=" + dir.resolve("absent.lic") + "\n"
                + "PGPPubKeyFilePath=" + dir.resolve("absent.gpg") + "\n");
        LicenseChecker.setPropertiesFilePath(props.toString());
        assertThrows(LicenseCheckException.class, () -> new LicenseChecker().checkLicense());
    }
}
