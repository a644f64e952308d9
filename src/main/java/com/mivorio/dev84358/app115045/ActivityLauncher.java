/*
 * Starts activities through LifecycleTracker, either from a ready Intent or from a class name
 * looked up inside the app's own package. A named class that extends Activity is started with
 * FLAG_ACTIVITY_CLEAR_TOP. Any other class is instantiated, and each of its declared methods named
 * runIntent is invoked with the activity, followed by an analytics event carrying the title.
 */
package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        // Both launch paths call prepare immediately before execute.
        LifecycleTracker.prepare();
        LifecycleTracker.execute(activity, new StartActivityTask(activity, intent));
    }

    public static void launch(Activity activity, String className, String title) {
        // The name is relative to the package: with package "a.b" and className "Player" the
        // lookup is "a.b.Player".
        String clsName = activity.getPackageName() + '.' + className;
        Class<?> cls;
        try {
            cls = Class.forName(clsName);
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(activity, cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleTracker.prepare();
                LifecycleTracker.execute(activity, new StartActivityTask(activity, intent));
            } else {
                Object o = cls.newInstance();
                Method[] methods = cls.getDeclaredMethods();
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            // Each matching method gets the activity as its one argument, and the
                            // title is tracked only if that call returns normally. An exception
                            // thrown inside runIntent is logged with its cause, and the loop moves
                            // on to the next method.
                            method.invoke(o, activity);
                            Analytics.trackEvent(title);
                        } catch (InvocationTargetException e) {
                            Log.e("ActivityLauncher", "runIntent failed in '" + clsName + "' for '" + title + "'.", e.getCause());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String msg = "Unknown class '" + clsName + "' for '" + title + "' activity.";
            Log.e("ActivityLauncher", msg, e);
        } catch (InstantiationException | IllegalAccessException e) {
            // ignore
        }
    }
}
