// Stand-in for the root tools library's shell: one open shell process ("su" for root) that runs
// the added commands in turn, passing their output lines (stderr merged) and exit code back to
// the command.
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class RootShell {
    private static final String DONE = "--root-shell-done-- ";

    private final Writer in;
    private final BufferedReader out;
    public boolean isClosed;

    public RootShell(Process process) {
        in = new OutputStreamWriter(process.getOutputStream());
        out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    }

    /** Runs the command and waits for it to end; the callbacks run on the caller's thread. */
    public synchronized void add(CommandCallback command) throws IOException {
        try {
            // the marker line carries the command's exit code
            in.write(command.getCommand() + "\necho " + DONE + "$?\n");
            in.flush();
            String line;
            while ((line = out.readLine()) != null) {
                int done = line.indexOf(DONE);
                if (done < 0) {
                    command.onOutput(command.id, line);
                    continue;
                }
                if (done > 0) {
                    command.onOutput(command.id, line.substring(0, done));
                }
                command.onFinished(command.id, Integer.parseInt(line.substring(done + DONE.length()).trim()));
                return;
            }
        } catch (IOException e) {
            isClosed = true;
            throw e;
        }
        isClosed = true;
        command.onError(command.id, "shell closed");
    }
}
