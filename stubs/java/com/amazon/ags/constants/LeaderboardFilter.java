/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.constants;

public enum LeaderboardFilter
{
    GLOBAL_ALL_TIME
}
