// Stand-in for the Unity engine's UnityPlayer: only what the plug-ins use. Unity brings the real one.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Unity's activity, set by whoever plays Unity. */
    public static Activity currentActivity;

    /** Every message sent to a GameObject, as printed. */
    public static final List<String> sentMessages = new ArrayList<String>();

    /**
     * This only prints and records the message, unlike Unity's own, which calls the named method
     * of the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        sentMessages.add(line);
    }
}
