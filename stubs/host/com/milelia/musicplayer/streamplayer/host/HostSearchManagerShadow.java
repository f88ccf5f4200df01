package com.milelia.musicplayer.streamplayer.host;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

/**
 * Host part, not app code: Robolectric's search manager knows no searchable activities. As on a
 * device, an activity's searchable info comes from the manifest: its own android.app.searchable
 * meta-data, else the activity its android.app.default_searchable meta-data names (the activity's,
 * then the application's), read from that activity's searchable xml.
 */
@Implements(SearchManager.class)
public class HostSearchManagerShadow extends ShadowSearchManager {
    private static final String SEARCHABLE = "android.app.searchable";
    private static final String DEFAULT_SEARCHABLE = "android.app.default_searchable";

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        try {
            ActivityInfo info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(SEARCHABLE)) {
                String name = defaultSearchable(info.metaData);
                if (name == null) {
                    name = defaultSearchable(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData);
                }
                if (name == null) {
                    return null;
                }
                componentName = new ComponentName(context.getPackageName(),
                        name.startsWith(".") ? context.getPackageName() + name : name);
                info = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if (info.metaData == null || !info.metaData.containsKey(SEARCHABLE)) {
                    return null;
                }
            }
            XmlPullParser xml = context.getResources().getXml(info.metaData.getInt(SEARCHABLE));
            // The framework's own reader of a searchable xml (hidden).
            Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData",
                    Context.class, XmlPullParser.class, ComponentName.class);
            read.setAccessible(true);
            return (SearchableInfo) read.invoke(null, context, xml, componentName);
        } catch (Exception e) {
            return null;
        }
    }

    private static String defaultSearchable(Bundle metaData) {
        return metaData == null ? null : metaData.getString(DEFAULT_SEARCHABLE);
    }
}
