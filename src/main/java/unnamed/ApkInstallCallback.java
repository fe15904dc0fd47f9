package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Collects the output of an install command and reports it on the given AppsDao: finished holds
 * the result that installApp returns, and installSuccess ends installApp's wait loop.
 */
class ApkInstallCallback extends CommandCallback {
	final AppsDao installTask;
	List<String> output;
	boolean finished;

	/**
	 * Instantiates a new apps install call back.
	 * @param installTask
	 *            the install task
	 * @param wait_test
	 *            the wait_test
	 * @param theArg
	 *            the arg
	 */
	ApkInstallCallback(AppsDao installTask, int wait_test, String... theArg) {
		super(wait_test, theArg);
		finished = false;
		this.output = new ArrayList<>();
		this.installTask = installTask;
	}

	@Override
	public void onOutput(int id, String outp) {
		super.onOutput(id, outp);
		// Every line is kept so that onFinished can look for the success marker anywhere in the
		// output.
		output.add(outp);
	}
	
	@Override
	public void onError(int id, String reason) {
		// Only logs the output. installSuccess is not set here, so a waiter that polls it sees no
		// completion for a terminated command.
		BackupUtils.writeLog("install apk " + getCommand() + " terminated reason: " + output);
	}

	@Override
	public void onFinished(int id, int exitCode) {
		BackupUtils.writeLog("install apk exitCode: " + exitCode);
		BackupUtils.writeLog("install apk output: " + output);

		// The install counts as successful if any output line contains "Success", whatever the
		// exit code.
		if (output != null) {
			for (String s : output) {
				if (StringUtils.isNotEmpty(s) && s.contains("Success")) {
					installTask.finished = true;
				}
			}
		}

		
		// This is set after the result, so the wait loop that sees installSuccess true also
		// reads the final result.
		installTask.installSuccess = true;
	}

}
