package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: there are no C# scripts here, so each message the
 * plug-in sends to a game object is kept as "object|method|message" for whoever reads it.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(gameObject + "|" + method + "|" + message);
    }
}
