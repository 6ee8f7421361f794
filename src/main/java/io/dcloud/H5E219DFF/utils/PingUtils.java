/*
 * Runs an external command and collects everything it printed as text.
 */
package io.dcloud.H5E219DFF.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingUtils {

    /**
     * Runs the ping command line and returns all that it printed, or "" when it could not run.
     */
    public static String ping(String command) throws InterruptedException {
        StringBuilder content = new StringBuilder();
        try {
            // The command is split on runs of whitespace with no quoting, so no argument can
            // contain a space. Stderr is merged into the same stream.
            Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
            reader.close();
            // The output is read to its end before waiting, so the process cannot stall on a full
            // pipe. The exit code is not checked.
            process.waitFor();
        } catch (IOException e) {
            return "";
        }
        return content.toString();
    }
}
