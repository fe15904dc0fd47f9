package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class ConfigPermissionCommand extends CommandCallback
{

    List<String> outputLines = new ArrayList<String>();

    boolean ready = false;

    final WifiSupplicantConfig config;


    ConfigPermissionCommand(WifiSupplicantConfig config, int id, String... params)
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
        NamePair newFileOwner = config.parseOwner(outputLines);

        if (config.fileOwner != null && newFileOwner != null && !config.fileOwner.equals(newFileOwner))
        {
            SuShell.runCommand("chmod 666 " + WifiSupplicantConfig.currentPath, true);
        }
        else
        {
            if (config.filePermissions != null && StringUtils.isNotEmpty(config.filePermissions.getUserPermissions()) && StringUtils.isNotEmpty(config.filePermissions.getGroupPermissions()))
            {
                String permission = config.toOctalMode(config.filePermissions.getUserPermissions()) + config.toOctalMode(config.filePermissions.getGroupPermissions()) + config.toOctalMode(config.filePermissions.getOtherPermissions());
                SuShell.runCommand("chmod " + permission + " " + WifiSupplicantConfig.currentPath, true);
            }
            else
            {
                SuShell.runCommand("chmod 666 " + WifiSupplicantConfig.currentPath, true);
            }

        }

        config.commandDone = true;
    }
}
