/*
 * Handles an incoming deep link or push tap. It takes the scheme from the intent's data URI, or
 * else the "action" string from its extras, and passes it to C2SModuleEngagement.ProcessScheme as
 * a small JSON argument. It then decides whether the app's launcher activity must be started, and
 * finishes itself. onCreate runs parseIntent, which stores the value in inScheme before calling
 * callEngagement, because callEngagement reads that field. launchActivity looks at this package's
 * tasks and at C2SModule.weakActivity, so it does not start the launcher when the app already
 * appears to be running.
 */
package com.daldavel.module.engagement;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.daldavel.module.C2SModule;
import com.daldavel.module.C2SModuleEngagement;

import java.util.List;

public class C2SModuleEngagementRedirectActivity extends Activity {
    private String TAG = "C2SModuleEngagementRedirectActivity";

    /**
     * Holds the last scheme or push action taken from the launching intent; callEngagement reads
     * it.
     */
    private String inScheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[C2SModuleEngagementRedirectActivity] onCreate");
        parseIntent();
    }

    public void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri scheme = intent.getData();
            Bundle pushExtra = intent.getExtras();
            // The data URI wins over extras; extras are only looked at when the intent carries no
            // data.
            if (scheme != null) {
                inScheme = scheme.toString();

                callEngagement();

                Log.i(TAG, "[C2SModuleEngagementRedirectActivity] inScheme : " + inScheme);
                // Clears the data on this activity's intent once it has been handed off, so a
                // later getIntent read no longer returns the same scheme.
                intent.setData(null);
                launchActivity();
            } else if (pushExtra != null) {
                String pushAction = pushExtra.getString("action");

                Log.i(TAG, "[C2SModuleEngagementRedirectActivity] pushAction : " + pushAction);

                // When the extras have no "action" string, nothing is processed and launchActivity
                // is not called, so finish is not reached from here.
                if (pushAction != null) {
                    C2SModuleEngagementRedirectActivity.this.inScheme = pushAction;

                    callEngagement();

                    intent.getExtras().clear();
                    launchActivity();
                }
            }
        }
    }

    public void callEngagement() {
        String argument = "{\"scheme\":\"" + inScheme + "\"}";

        Log.i(TAG, "[C2SModuleEngagementRedirectActivity] sendargument " + argument);

        C2SModuleEngagement.ProcessScheme(argument);
    }

    public void launchActivity() {
        // Becomes true when the app is judged to be already running; only then is the launcher
        // intent skipped.
        boolean isRunningBaseActivity = false;

        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // The package's launcher intent, started at the end when no running instance is found.
        Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());

        Log.i(TAG, "[C2SModuleEngagementRedirectActivity] launchIntent getClassName " + launchIntent.getComponent().getClassName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> AppTasks = manager.getAppTasks();

            // A task counts as this app's when its base activity's package name matches this
            // package, ignoring case.
            for (ActivityManager.AppTask appTask : AppTasks) {
                if (getApplicationContext().getPackageName().equalsIgnoreCase(appTask.getTaskInfo().baseActivity.getPackageName())) {
                    int numActivities = appTask.getTaskInfo().numActivities;
                    // More than one activity in a matching task is taken to mean the app is
                    // running, and the scan stops.
                    if (numActivities > 1) {
                        isRunningBaseActivity = true;
                        Log.i(TAG, "[C2SModuleEngagementRedirectActivity] isRunningBaseActivity is true. (23 higher)");
                        break;
                    } else {
                        // With a single activity, C2SModule.weakActivity decides; the loop keeps
                        // scanning the remaining tasks in both cases.
                        if (C2SModule.weakActivity == null) {
                            Log.i(TAG, "[C2SModuleEngagementRedirectActivity] weakActivity is null");
                        } else {
                            isRunningBaseActivity = true;
                            Log.i(TAG, "[C2SModuleEngagementRedirectActivity] weakActivity is not null");
                        }
                    }
                }
            }
        } else {
            // Below API 23, when GET_TASKS is not granted, tasks are not inspected and only
            // C2SModule.weakActivity decides.
            if (checkCallingOrSelfPermission("android.permission.GET_TASKS") != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "[C2SModuleEngagementRedirectActivity] sendBroadcast call. (23 under)");
                if (C2SModule.weakActivity == null) {
                    Log.i(TAG, "[C2SModuleEngagementRedirectActivity] weakActivity is null.");
                    isRunningBaseActivity = false;
                } else {
                    isRunningBaseActivity = true;
                    Log.i(TAG, "[C2SModuleEngagementRedirectActivity] weakActivity is not null.");
                }
            } else {
                // Looks at no more than 20 running tasks and applies the same rules as the API 23+
                // branch.
                List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(20);

             for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                    if (getApplicationContext().getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
                        int numActivities = runningTaskInfo.numActivities;
                        if (numActivities > 1) {
                            isRunningBaseActivity = true;
                            Log.i(TAG, "[C2SModuleEngagementRedirectActivity] isRunningBaseActivity is true. (23 under)");
                            break;
                        } else {
                            if (C2SModule.weakActivity == null) {
                                Log.i(TAG, "[C2SModuleEngagementRedirectActivity] weakActivity is null");
                            } else {
                                isRunningBaseActivity = true;
                                Log.i(TAG, "[C2SModuleEngagementRedirectActivity] weakActivity is not null");
                            }
                        }
                    }
                }
            }
        }

        // Example: one matching task with numActivities 1 and weakActivity null leaves the flag
        // false, so the launcher starts; finish runs in every case.
        if (!isRunningBaseActivity) {
            startActivity(launchIntent);
        }
        finish();
    }
}
