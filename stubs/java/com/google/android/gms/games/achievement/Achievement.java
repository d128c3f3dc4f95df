/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.games.achievement;

public interface Achievement
{
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getType();

    int getState();

    int getCurrentSteps();

    int getTotalSteps();
}
