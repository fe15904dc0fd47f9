/*
 * Drives one long-lived root shell. requestRootAccess stores its process and three streams on the
 * application object, and closeRootShell clears them. Apart from isRooted, the command methods
 * write to that shell and read its stdout, so requestRootAccess must have succeeded first. Replies
 * are framed so a reader knows when to stop: runCommand appends a DONE/FAILED echo, listDirectory
 * and runCommandForLines append an end-marker line, and the find helpers ask for a line count
 * first. All stdout reads share one Scanner, so commands must run one at a time, and each must
 * consume its own output before the next is sent.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SuShell {

    /**
     * Printed by an echo after a command; a stdout line equal to it ends the read. Output that
     * itself contains exactly this line would stop the read early.
     */
    private static final String END_MARKER = "__ROOTSHELL2_END__";
    private static Scanner rootScanner;
    private static DataInputStream rootScannerStream;

    private static Scanner sharedScanner(DataInputStream is) {
        // A Scanner reads ahead into its own buffer, so one Scanner is kept per stream. Creating a
        // new one per call would lose bytes the old one had already taken. A new stream, as after
        // the shell is restarted, gets a new Scanner.
        if (rootScanner == null || rootScannerStream != is) {
            rootScanner = new Scanner(is);
            rootScannerStream = is;
        }
        return rootScanner;
    }

    /**
     * effettua il controllo di root del device
     * @return boolean
     */
    public static boolean isRooted() {
        // check if "su" is available
        Process process = null;
        // Starts a separate su process just for this check and sends exit. Exit code 0 counts as
        // rooted; any other code or an exception gives false.
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            if (process.exitValue() == 0) {
                return true;
            }
        } catch (IOException e) {
            Log.e("zipFiles", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
        } catch (InterruptedException e) {
            Log.e("zipFiles", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
        }


        return false;


    }

    public static boolean requestRootAccess() {
        boolean retval = true;
        Process process;
        // Starts a shell only when none is stored. Otherwise it returns true at once and keeps the
        // existing process.
        if (BYMApplication.getMyContext().getRootProcess() == null) {
            try {
                process = Runtime.getRuntime().exec("su");
                BYMApplication.getMyContext().setRootProcess(process);
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                DataInputStream is = new DataInputStream(process.getInputStream());
                DataInputStream errorStream = new DataInputStream(process.getErrorStream());
                BYMApplication.getMyContext().setRootOutputStream(os);
                BYMApplication.getMyContext().setRootInputStream(is);
                BYMApplication.getMyContext().setRootErrorStream(errorStream);

            } catch (IOException e) {
                Log.e("rootAccess", e.getMessage(), e);
                BackupUtils.logMessageWithException("BackupYourMobile",e);
                retval = false;
            }
        }

        return retval;

    }

    public static boolean runCommand(String command, boolean ignoreOutput) {
        boolean executionOK = true;
        String lastLine=null;
        try {
            // With ignoreOutput the command is sent bare and nothing is read. Whatever it prints
            // stays on stdout, ahead of the next reader.
            if(ignoreOutput) {

                BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + " \n");
            } else {
                // The command's stdout is discarded and replaced by one status line: DONE if it
                // exited with 0, FAILED otherwise. So exactly one line is waited for.
                BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + " > /dev/null && echo DONE || echo FAILED \n");

            }
            BYMApplication.getMyContext().getRootOutputStream().flush();
            if(!ignoreOutput) {
                DataInputStream errorStream = BYMApplication.getMyContext().getRootErrorStream();
                DataInputStream is = BYMApplication.getMyContext().getRootInputStream();
                Scanner scanner = sharedScanner(is);
                // hasNext blocks until the shell prints something or its stream ends; an ended
                // stream gives false.
                if(!scanner.hasNext()) return false;
                lastLine = scanner.nextLine();
                BackupUtils.writeLog(lastLine);
                // Only stderr data already available is read, so this does not wait while the shell stays open.
                Scanner scannerErr = new Scanner(errorStream);
                // If stderr has lines ready, the last one replaces the status line. A failing cp
                // prints FAILED plus an error line, and the error line is what gets tested for
                // DONE, giving false. Likewise, a successful command that writes to stderr returns
                // false unless that line contains DONE.
                if(errorStream.available() > 0) {
                    while(errorStream.available() > 0 && scannerErr.hasNextLine()) {
                        lastLine =scannerErr.nextLine();
                    }
                }
                BackupUtils.writeLog(lastLine);

            }
        } catch (IOException e) {
            Log.e("rootAccess", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
            executionOK = false;
        }
        if(!ignoreOutput)
            return lastLine!=null&&lastLine.contains("DONE");

        return executionOK;

    }

    /**
     * Escapes shell metacharacters so the value is read as a single word,
     * leaving the wildcard characters * ? [ ] active for pattern matching.
     */
    private static String shellEscape(String value) {
        // Null is returned as null, which string concatenation then turns into the word null.
        // Example: my file*.txt becomes my' 'file*.txt, so the space is quoted while * still
        // globs. A single quote becomes \'.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || "/._-+,:=@%*?[]".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c == '\'') {
                sb.append("\\'");
            } else {
                sb.append('\'').append(c).append('\'');
            }
        }
        return sb.toString();
    }

    /**
     * Wraps the value in single quotes so the shell reads it literally.
     */
    private static String shellQuote(String value) {
        if (value == null) {
            return null;
        }
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so it's
        // becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * The source may be a glob while the target is taken literally; the result is runCommand's.
     */
    public static boolean copyFile(String from, String to, boolean ignoreOutput) {
        String command = "cp -f " +shellEscape(from)+" "+shellQuote(to);
        boolean copied = runCommand(command, ignoreOutput);

        return copied;

    }

    public static boolean copyFileWithPrefix(String from, String to, boolean ignoreOutput, String copyOptions) {
        StringBuilder command = new StringBuilder();
        command.append("cp -f");
         // The options are appended verbatim with no separating space, so they must begin with
         // one. For example, space-p gives cp -f -p, while r alone would merge into -fr.
         if(StringUtils.isNotEmpty(copyOptions))
            command.append(copyOptions);
        command.append(" ").append(shellEscape(from)).append(" ").append(shellQuote(to));
        boolean copied = runCommand(command.toString(), ignoreOutput);

        return copied;

    }
    public static ArrayList<String> listDirectory(String dirPath) {
        ArrayList<String > files = new ArrayList<String>();

        try {

            // Reads every line the shell prints; scanning ends at the marker line echoed after the
            // command.
            BYMApplication.getMyContext().getRootOutputStream().writeBytes("ls -l " + shellEscape(dirPath) + " \necho " + END_MARKER + "\n");
            BYMApplication.getMyContext().getRootOutputStream().flush();

            DataInputStream is = BYMApplication.getMyContext().getRootInputStream();
            Scanner scanner = sharedScanner(is);
            if(!scanner.hasNext()) {
                return files;
            }
            // The entries are the raw ls -l lines, not bare file names.
            while(scanner.hasNext()) {
                String out = scanner.nextLine();
                if(END_MARKER.equals(out)) break;

                 files.add(out);
            }
        } catch (IOException e) {
            Log.e("rootAccess", e.getMessage(),e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
        }

        return files;

    }

    public static ArrayList<String> runCommandForLines(String command) {
        ArrayList<String > lines = new ArrayList<String>();

        try {

            // The marker echo runs whatever the command's exit status, so once the command
            // finishes the loop has a line to stop at.
            BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + "  \necho " + END_MARKER + "\n");
            BYMApplication.getMyContext().getRootOutputStream().flush();

            DataInputStream is = BYMApplication.getMyContext().getRootInputStream();
            Scanner scanner = sharedScanner(is);
            if(!scanner.hasNext()) return lines;
            while(scanner.hasNext()) {
                String out = scanner.nextLine();
                if(END_MARKER.equals(out)) break;

                lines.add(out);
            }

        } catch (IOException e) {
            Log.e("rootAccess", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
        }

        return lines;

    }
    public static ArrayList<String> findFiles(String path, String fileName) {
        ArrayList<String > lines = new ArrayList<String>();

        try {
            // escape single quotes so the name stays inside the quoted pattern
            String quotedName = fileName == null ? null : fileName.replace("'", "'\\''");
            // The path is escaped so it may glob. The name is single-quoted, so find, not the
            // shell, matches it as a -name pattern.
            String command = "find "+shellEscape(path)+" -name '"+quotedName+"'";
            // The search runs twice. The first run is piped to wc -l to learn how many lines to
            // expect, because find prints no terminator and reading past its output would block.
            BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + " | wc -l \n");
            BYMApplication.getMyContext().getRootOutputStream().flush();
            DataInputStream is = BYMApplication.getMyContext().getRootInputStream();
            Scanner scanner = sharedScanner(is);
            if(!scanner.hasNext()) {
                return lines;
            }
            String out = scanner.nextLine();
            int lineNumber=0;
            // A count starting with 0 skips the second run. NumberUtils.toInt returns 0 for text
            // that is not a plain integer; in that case the second find still runs, but no lines
            // are read and its output stays on stdout.
            if(!out.startsWith("0")) {
                lineNumber= NumberUtils.toInt(out);
                BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + " \n");
                BYMApplication.getMyContext().getRootOutputStream().flush();
                if(!scanner.hasNext()) {
                    return lines;
                }

                // Example: wc prints 3, so exactly three lines of the second run are read, and the
                // loop stops without waiting for more.
                while(lineNumber>0&& scanner.hasNext()) {
                    out = scanner.nextLine();
                    lines.add(out);
                    lineNumber--;
                }
            }

        } catch (IOException e) {
            Log.e("rootAccess", e.getMessage(),e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
        }

        return lines;

    }

    public static ArrayList<String> findFilesLogged(String path, String fileName, Context context) {
        ArrayList<String > lines = new ArrayList<String>();
        // The returned cache path is discarded; apart from this call, the method does the same as
        // findFiles.
        BackupUtils.getCacheDirectoryPath(context);

        try {
            // escape single quotes so the name stays inside the quoted pattern
            String quotedName = fileName == null ? null : fileName.replace("'", "'\\''");
            String command = "find "+shellEscape(path)+" -name '"+quotedName+"'";
            BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + " | wc -l \n");
            BYMApplication.getMyContext().getRootOutputStream().flush();
            DataInputStream is = BYMApplication.getMyContext().getRootInputStream();
            Scanner scanner = sharedScanner(is);
            if(!scanner.hasNext()) {
                return lines;
            }
            String  out = scanner.nextLine();
            int lineNumber=0;
            if(!out.startsWith("0")) {
                lineNumber= NumberUtils.toInt(out);
                BYMApplication.getMyContext().getRootOutputStream().writeBytes(command + " \n");
                BYMApplication.getMyContext().getRootOutputStream().flush();
                if(!scanner.hasNext()) {
                    return lines;
                }

                while(lineNumber>0&& scanner.hasNext()) {
                    out = scanner.nextLine();
                    lines.add(out);
                    lineNumber--;
                }
            }

        } catch (IOException e) {
            Log.e("rootAccess", e.getMessage(),e);
            BackupUtils.logMessageWithException("BackupYourMobile",e);
        }

        return lines;

    }


    public static boolean closeRootShell() {
        boolean retval = false;
        // Returns false when no shell output stream is stored.
        if (BYMApplication.getMyContext().getRootOutputStream() != null) {
            try {
                BYMApplication.getMyContext().getRootOutputStream().writeBytes("exit\n");
                BYMApplication.getMyContext().getRootOutputStream().flush();
                // Waits for the shell to exit before clearing the process and streams, so
                // requestRootAccess will then start a fresh shell. On an exception the references
                // stay set and false is returned.
                BYMApplication.getMyContext().getRootProcess().waitFor();
                BYMApplication.getMyContext().setRootOutputStream(null);
                BYMApplication.getMyContext().setRootInputStream(null);
                BYMApplication.getMyContext().setRootErrorStream(null);
                BYMApplication.getMyContext().setRootProcess(null);
                retval = true;
            } catch (IOException e) {
                Log.e("rootAccess", e.getMessage(),e);
                BackupUtils.logMessageWithException("BackupYourMobile",e);
            } catch (InterruptedException e) {
                Log.e("rootAccess", e.getMessage(),e);
                BackupUtils.logMessageWithException("BackupYourMobile",e);
            }
        }
        return retval;

    }
}
