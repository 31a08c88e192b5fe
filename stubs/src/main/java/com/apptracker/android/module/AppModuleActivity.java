package com.apptracker.android.module;

/**
 * Stand-in for the Leadbolt ad SDK: the activity the SDK shows its modules in.
 */
public class AppModuleActivity extends android.app.Activity {}
