package unnamed;

import java.util.ArrayList;
import java.util.List;

class ConfigOwnerCommand extends CommandCallback
{

    List<String> outputLines = new ArrayList<String>();

    boolean ready = false;

    final WifiSupplicantConfig config;


    ConfigOwnerCommand(WifiSupplicantConfig config, int id, String... params)
    {
        super(id, params);
        this.config = config;
    }


    @Override
    public void onOutput(int id, String line)
    {
        super.onOutput(id, line);
        outputLines.add(line);
    }


    @Override
    public void onError(int id, String line)
    {
    }


    @Override
    public void onFinished(int id, int exitcode)
    {
        config.fileOwner = config.parseOwner(outputLines);
        if (config.fileOwner != null && config.filePermissions != null)
        {
            BackupUtils.writeLog(config.fileOwner.toString() + " " + config.filePermissions.getUserPermissions() + " " + config.filePermissions.getGroupPermissions() + " " + config.filePermissions.getOtherPermissions());
        }
    }
}
