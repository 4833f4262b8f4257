/*
 * Plays Unity's part for manual runs. It sets UnityPlayer.currentActivity to a Robolectric
 * activity and puts two items in the Plasma catalog. It then invokes each call from the calls
 * property by reflection, printing the call, its return value, any new toast and whether the
 * activity is finishing.
 */
package com.velbeza;

import android.app.Activity;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: plays Unity's part and calls the plug-ins by name, as a game's scripts do.
 * mvn -q test -Dtest=UnityHostExample -Dcalls="fully.qualified.Class.method arg ...; ..."
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Plasma.catalog.add(new ItemInformation("000000000001", "Gold 1000", 0.99, "$", true, true, "com.velbeza.gold1000", "consumable"));
        Plasma.catalog.add(new ItemInformation("000000000002", "No Ads", 1.99, "$", true, true, "com.velbeza.noads", "nonconsumable"));

        // An unset property gives one empty call, which the check below skips; e.g.
        // -Dcalls="com.velbeza.unitycm.UnityCMPlugin.init GameManager 0" makes one call with two
        // arguments.
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty())
                continue;
            // Everything before the last dot is the class name and the rest is the method name; a
            // word with no dot makes substring throw.
            int dot = words[0].lastIndexOf('.');
            Class<?> type = Class.forName(words[0].substring(0, dot));
            Method method = null;
            for (Method each : type.getMethods()) {
                // Overloads are told apart only by argument count; if two match, the last one
                // listed wins.
                if (each.getName().equals(words[0].substring(dot + 1)) && each.getParameterCount() == words.length - 1)
                    method = each;
            }
            if (method == null)
                throw new NoSuchMethodException(call.trim());
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++)
                args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.valueOf(words[i + 1]) : words[i + 1];
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("instance").invoke(null);

            System.out.println("> " + call.trim());
            // The count is taken before the call so that only a toast shown by this call is
            // printed.
            int toasts = ShadowToast.shownToastCount();
            Object result = method.invoke(target, args);
            if (method.getReturnType() != void.class)
                System.out.println("returned " + result);
            if (ShadowToast.shownToastCount() > toasts)
                System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
            if (activity.isFinishing())
                System.out.println("activity is finishing");
        }
    }
}
