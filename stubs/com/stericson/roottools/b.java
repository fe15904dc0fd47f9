// Stand-in for the root tools library that came with the app (its names were obfuscated): the
// same calls, doing their work through "su". Without root (su missing or refused) every answer is
// no: false, null, or a RootToolsException.
package com.stericson.roottools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import unnamed.FileAttributes;
import unnamed.RootShell;
import unnamed.RootToolsException;

public class b {
    private static RootShell shell;

    /** Root access is granted: a root shell runs and reports uid 0. */
    public static boolean h() {
        List<String> output = new ArrayList<String>();
        return run("id -u", output) == 0 && output.contains("0");
    }

    /** Permissions of a file, or null when it cannot be listed. */
    public static FileAttributes h(String path) {
        List<String> output = new ArrayList<String>();
        if (run("ls -ld " + quote(path), output) != 0 || output.isEmpty()) {
            return null;
        }
        String mode = output.get(0).split("\\s+")[0];
        return mode.length() < 10 ? null : new FileAttributes(mode);
    }

    /** The named tool (for example busybox) can be run. */
    public static boolean a(String tool) {
        return run("command -v " + quote(tool), null) == 0;
    }

    /**
     * Copies as root; source and destination are shell words as given (callers quote them and may
     * add cp options or wildcards).
     */
    public static boolean a(String source, String destination, boolean force, boolean preserve) {
        return run("cp" + (force ? " -f" : "") + (preserve ? " -p" : "") + " " + source + " " + destination, null) == 0;
    }

    /** Copies as root with the given cp options (each followed by a space, like "-rf "). */
    public static boolean a(String source, String destination, String options, boolean preserve) {
        return run("cp " + options + (preserve ? "-p " : "") + source + " " + destination, null) == 0;
    }

    /** The shared shell, opened on first use or after it closed; root = true runs it through su. */
    public static synchronized RootShell b(boolean root) throws IOException, TimeoutException, RootToolsException {
        if (shell == null || shell.isClosed) {
            if (root && !h()) {
                throw new RootToolsException("root access not granted");
            }
            shell = new RootShell(new ProcessBuilder(root ? "su" : "sh").redirectErrorStream(true).start());
        }
        return shell;
    }

    /** Runs the command as root and tells whether it succeeded. */
    public static boolean b(String command) {
        return run(command, null) == 0;
    }

    /** A directory (directory = true) or a regular file exists at the path. */
    public static boolean b(String path, boolean directory) {
        return run((directory ? "test -d " : "test -f ") + quote(path), null) == 0;
    }

    /** Something exists at the path. */
    public static boolean c(String path) {
        return run("test -e " + quote(path), null) == 0;
    }

    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /** Runs the command in a new su shell; the exit code, or -1 when su cannot be run. */
    private static int run(String command, List<String> output) {
        try {
            Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
            Writer in = new OutputStreamWriter(process.getOutputStream());
            in.write(command + "\nexit\n");
            in.flush();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                if (output != null) {
                    output.add(line);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
