/*
 * Builds the list of installed apps that have a launcher entry, excluding the calling app, and
 * records for each one its category, label, version and total storage size. On Android O and later
 * the size comes from StorageStatsManager for the app's storage volume and uid. On older platforms
 * it comes from the reflected getPackageSizeInfo, and the caller's thread waits on a latch until
 * that callback has written the size. Each app's own failures are logged and either leave its size
 * unset or drop that app, and the loop carries on with the next package.
 */
package com.briderel.storagemanager.Helpers;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.util.Log;

import com.briderel.storagemanager.Model.AppInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppsList {

    private static final String TAG = "AppsList";

    /**
     * Returns null only when getInstalledPackages gives an empty list. Otherwise it returns a
     * list, which may be empty if no package qualifies. Below Android O the call blocks once per
     * app while that app's size callback is awaited.
     */
    public List<AppInfo> getListOfInstalledApp(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final List<AppInfo> appInfos = new ArrayList<AppInfo>();
        final List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        if (!packageInfoList.isEmpty()) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo p = packageInfoList.get(i);
                // Compares against getOpPackageName, so the calling app never lists itself.
                if (!(p.packageName.equals(context.getOpPackageName()))) {
                    try {
                        // Packages with no launch intent are skipped without creating an item, so
                        // services and libraries without an icon stay out of the list.
                        if (pm.getLaunchIntentForPackage(p.packageName) != null) {
                            ApplicationInfo app = pm.getApplicationInfo(p.packageName, 0);
                            final AppInfo appInfo = new AppInfo();

                            // Either flag marks the item as "System App": FLAG_SYSTEM is set for
                            // preinstalled apps and FLAG_UPDATED_SYSTEM_APP for preinstalled apps
                            // that were updated. Every other app gets an empty category rather
                            // than null.
                            if ((app.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) > 0)
                                appInfo.setCategory("System App");
                            else
                                appInfo.setCategory("");

                            appInfo.setName(p.applicationInfo.loadLabel(pm).toString());
                            appInfo.setPackageName(p.packageName);
                            appInfo.setVersionName(p.versionName);
                            appInfo.setVersionCode(p.versionCode);
                            appInfo.setSelected(false);
                            // From Android O, the size comes from StorageStatsManager for the
                            // app's storage volume and uid. Older platforms get it through the
                            // observer callback below, which is awaited.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                                try {

                                    // Stats are reported per uid, so packages that share a uid
                                    // each receive the combined total.
                                    StorageStats stats = storageStatsManager.queryStatsForUid(app.storageUuid, app.uid);
                                    // Only these three parts are summed. For example, 10 MB of app
                                    // bytes, 2 MB of cache and 5 MB of data give 17 MB, stored in
                                    // bytes.
                                    long bytes =
                                            stats.getAppBytes() + stats.getCacheBytes()
                                                    + stats.getDataBytes();
                                    appInfo.setSize(bytes);

                                } catch (Exception e) {
                                    // If the stats query throws, the app is still added, but its
                                    // size stays unset.
                                    Log.d(TAG, "getListOfInstalledApp: " + e);
                                }

                            } else {
                                try {
                                    // getPackageSizeInfo is hidden on older platforms, so it is called by reflection
                                    Method getPackageSizeInfoMethod = pm.getClass().getMethod(
                                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                                    // The size is written only from inside this callback, so the
                                    // item is added once the callback has run.
                                    final CountDownLatch sized = new CountDownLatch(1);
                                    // If invoke throws, the catches below skip the await, and the
                                    // item is still added with its size unset.
                                    getPackageSizeInfoMethod.invoke(pm, p.packageName,
                                            new IPackageStatsObserver.Stub() {
                                                @Override
                                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                                    // Sums eight internal and external parts. For
                                                    // example, a codeSize of 4 MB and a dataSize of 1 MB
                                                    // with all other parts at 0 give 5 MB.
                                                    long bytes = pStats.cacheSize
                                                            + pStats.externalCacheSize
                                                            + pStats.externalDataSize
                                                            + pStats.dataSize
                                                            + pStats.externalObbSize
                                                            + pStats.externalMediaSize
                                                            + pStats.externalCodeSize
                                                            + pStats.codeSize;
                                                    appInfo.setSize(bytes);
                                                    // Releases the await below; without this call the
                                                    // calling thread would keep waiting.
                                                    sized.countDown();
                                                }
                                            });
                                    // Waits with no timeout. An InterruptedException thrown here
                                    // is not caught by the catches below, so it reaches the outer
                                    // catch and the app is dropped.
                                    sized.await();
                                } catch (SecurityException e) {
                                    // Each reflection failure is only printed, and execution falls
                                    // through to add the item without a size.
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Reached on both size paths, so an app whose size could not be read
                            // is still listed.
                            appInfos.add(appInfo);
                        }
                    } catch (Exception e) {
                        // Catches failures such as a NameNotFoundException from
                        // getApplicationInfo. Only the current package is dropped, and the loop
                        // moves on to the next one.
                        e.printStackTrace();
                    }
                }
            }
            return appInfos;
        }
        return null;
    }
}
