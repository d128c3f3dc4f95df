/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements
{
    interface LoadAchievementsResult extends Result
    {
        AchievementBuffer getAchievements();
    }

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    void increment(GoogleApiClient client, String id, int numSteps);

    void unlock(GoogleApiClient client, String id);

    void setSteps(GoogleApiClient client, String id, int numSteps);

    Intent getAchievementsIntent(GoogleApiClient client);
}
