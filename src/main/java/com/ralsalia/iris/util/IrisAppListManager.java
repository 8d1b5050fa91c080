/*
 * Each initList call builds a fresh list of the activities that answer the launcher intent. Each
 * entry is marked checked when its package name is in the saved string set. getList returns the
 * last list built, which is empty before the first call.
 */
package com.ralsalia.iris.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps, each checked when its package is in the set saved under "iris_app_list".
 */
public class IrisAppListManager {

    private static IrisAppListManager sInstance;
    private List<App.IrisResolveInfo> mList = new ArrayList<>();

    private IrisAppListManager() {
    }

    public static synchronized IrisAppListManager getInstance() {
        if (sInstance == null) {
            sInstance = new IrisAppListManager();
        }
        return sInstance;
    }

    /**
     * An absent set counts as empty, so then nothing is checked. An app with several launcher
     * activities appears once per activity. The list is assembled locally and then replaces mList
     * whole.
     */
    public void initList(Context context) {
        Set<String> checked = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("iris_app_list", Collections.emptySet());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<App.IrisResolveInfo> list = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            list.add(new App.IrisResolveInfo(checked.contains(info.activityInfo.packageName), info));
        }
        mList = list;
    }

    public List<App.IrisResolveInfo> getList() {
        return mList;
    }
}
