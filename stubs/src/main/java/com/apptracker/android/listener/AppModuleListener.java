package com.apptracker.android.listener;

/**
 * Stand-in for the Leadbolt ad SDK: the events of a module (an ad placement such as "video" or
 * "inapp").
 */
public interface AppModuleListener {
    void onModuleLoaded(String placement);

    void onModuleFailed(String placement, String error, boolean isCache);

    void onModuleClosed(String placement);

    void onModuleClicked(String placement);

    void onModuleCached(String placement);

    void onMediaFinished(boolean viewCompleted);
}
