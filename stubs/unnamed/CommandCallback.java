// Stand-in for the root tools library's command: the shell lines to run as one command on a
// RootShell, with callbacks for each output line, for a command the shell could not finish, and
// for the exit code.
package unnamed;

import android.text.TextUtils;

public abstract class CommandCallback {
    final int id;
    final String[] commands;

    public CommandCallback(int id, String... commands) {
        this.id = id;
        this.commands = commands;
    }

    public String getCommand() {
        return TextUtils.join("\n", commands);
    }

    public void onOutput(int id, String line) {
    }

    public abstract void onError(int id, String reason);

    public abstract void onFinished(int id, int exitCode);
}
