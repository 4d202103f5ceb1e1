/*
 * Checks the command-line entry point by capturing what it prints: run swaps System.out for a
 * buffer, calls App.main and returns the text.
 */
package com.selberia.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AppTest {

    /**
     * System.out is shared global state, so the original stream is restored in finally even if
     * main throws; output is decoded with the default charset.
     */
    static String run(String... args) {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            App.main(args);
        } finally {
            System.setOut(saved);
        }
        return out.toString();
    }

    @Test
    void infoPrintsTodayMachineIdAndCpuCount() {
        // An empty argument list must print the same three lines as "info".
        for (String[] args : new String[][] {{"info"}, {}}) {
            String out = run(args);
            // today must be exactly 14 digits, machineID must be non-blank and cpuNum must be
            // digits; \R accepts any line break.
            assertTrue(out.matches("(?s)today :\\d{14}\\R"
                    + "machineID :\\S.*\\R"
                    + "cpuNum:\\d+\\R"), out);
        }
        // An unrecognised command must print nothing.
        assertEquals("", run("other"));
    }
}
