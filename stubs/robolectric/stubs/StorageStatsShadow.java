/*
 * Stand-in for StorageStatsManager.queryStatsForUid, which Robolectric 4.18.1 does not shadow (it
 * returns null): the uid's installed packages count their files' sizes (sourceDir) as app bytes.
 */
package stubs;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.util.UUID;

@Implements(StorageStatsManager.class)
public class StorageStatsShadow extends ShadowStorageStatsManager {

    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
        StorageStats stats = new StorageStats();
        for (PackageInfo p : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0)) {
            if (p.applicationInfo != null && p.applicationInfo.uid == uid && p.applicationInfo.sourceDir != null) {
                stats.codeBytes += new File(p.applicationInfo.sourceDir).length();
            }
        }
        return stats;
    }
}
