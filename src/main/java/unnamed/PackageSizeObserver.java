/*
 * Binder callback that receives a package's storage statistics. onGetStatsCompleted copies the
 * cache, data and code sizes and sets statsReady. Callers poll isStatsReady before reading the
 * sizes, which are null until then.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

public class PackageSizeObserver extends IPackageStatsObserver.Stub{
    private Long cacheSize;
    private Long dataSize;
    private Long codeSize;
    /**
     * Only the callback and setStatsReady change this flag.
     */
    private boolean statsReady=false;
    PackageSizeObserver(){
    }

    /**
     * The succeeded flag is not checked: the sizes are copied and statsReady is set on every call.
     */
    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        cacheSize=pStats.cacheSize;
        dataSize=pStats.dataSize;
        codeSize=pStats.codeSize;
        statsReady=true;
        BackupUtils.writeLog("cachesize--->"+cacheSize+" datasize---->"+dataSize+" codeSize---->"+codeSize);

    }

    public Long getCacheSize() {
        return cacheSize;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public Long getCodeSize() {
        return codeSize;
    }
    public boolean isStatsReady() {
        return statsReady;
    }

    public void setCacheSize(Long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public void setCodeSize(Long codeSize) {
        this.codeSize = codeSize;
    }

    public void setStatsReady(boolean statsReady) {
        this.statsReady = statsReady;
    }
}
