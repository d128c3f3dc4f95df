/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls. Leaderboard scores and achievements are kept in memory, by account.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Games
{
    /** The game's achievements: id to type and total steps. */
    private static final Map<String, int[]> s_achievementDefinitions = new LinkedHashMap<String, int[]>();
    /** Account to achievement id to steps; an unlocked one holds -1. */
    private static final Map<String, Map<String, Integer>> s_achievementSteps = new HashMap<String, Map<String, Integer>>();
    /** Leaderboard id to account to best score. */
    private static final Map<String, Map<String, Long>> s_scores = new HashMap<String, Map<String, Long>>();

    /** The stand-in's set-up call: an achievement of the game, as the developer console holds them. */
    public static synchronized void defineAchievement(String id, int type, int totalSteps)
    {
        s_achievementDefinitions.put(id, new int[] { type, totalSteps });
    }

    public static String getCurrentAccountName(GoogleApiClient client)
    {
        return client.getAccountName();
    }

    public static final Players Players = new Players() {
        public Player getCurrentPlayer(GoogleApiClient client)
        {
            final String account = client.getAccountName();
            if (account == null)
                return null;
            return new Player() {
                public String getPlayerId()
                {
                    // The id is built from a hash of the account name, whereas Play Games gives
                    // out player ids from its server.
                    return "g" + Integer.toHexString(account.hashCode());
                }

                public String getDisplayName()
                {
                    // The display name is the part of the account name before the @, not a profile
                    // name as in Play Games.
                    return account.split("@")[0];
                }
            };
        }
    };

    private static final Status SUCCESS = new Status(true);
    private static final Status FAILURE = new Status(false);

    public static final Leaderboards Leaderboards = new Leaderboards() {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        // The span and collection arguments are ignored, so every stored score counts, whereas
        // Play Games filters scores by time span and by public or social collection.
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection)
        {
            final String account = client.getAccountName();
            final LeaderboardScore score;
            synchronized (Games.class)
            {
                Map<String, Long> board = s_scores.get(leaderboardId);
                if (account == null || board == null || !board.containsKey(account))
                    score = null;
                else
                {
                    final long raw = board.get(account);
                    long better = 0;
                    for (long other : board.values())
                        if (other > raw)
                            better++;
                    final long rank = better + 1;
                    score = new LeaderboardScore() {
                        public long getRawScore()
                        {
                            return raw;
                        }

                        public long getRank()
                        {
                            return rank;
                        }
                    };
                }
            }
            final Status status = account == null ? FAILURE : SUCCESS;
            return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
                public Status getStatus()
                {
                    return status;
                }

                public LeaderboardScore getScore()
                {
                    return score;
                }
            });
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            String account = client.getAccountName();
            if (account == null)
                return;
            synchronized (Games.class)
            {
                if (!s_scores.containsKey(leaderboardId))
                    s_scores.put(leaderboardId, new HashMap<String, Long>());
                Long best = s_scores.get(leaderboardId).get(account);
                // A higher score always counts as better here, whereas a Play Games leaderboard
                // can also be set so that lower scores rank first.
                if (best == null || score > best)
                    s_scores.get(leaderboardId).put(account, score);
            }
        }
    };

    public static final Achievements Achievements = new Achievements() {
        // forceReload is ignored, since every load reads the in-memory maps directly.
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
        {
            String account = client.getAccountName();
            final List<Achievement> list = new ArrayList<Achievement>();
            if (account != null)
            {
                synchronized (Games.class)
                {
                    for (final Map.Entry<String, int[]> definition : s_achievementDefinitions.entrySet())
                    {
                        final int steps = steps(account).containsKey(definition.getKey()) ? steps(account).get(definition.getKey()) : 0;
                        list.add(new Achievement() {
                            public String getAchievementId() { return definition.getKey(); }
                            public int getType() { return definition.getValue()[0]; }
                            // No achievement is ever hidden here: one that is not unlocked reports
                            // revealed, while Play Games also has a hidden state.
                            public int getState() { return steps < 0 ? STATE_UNLOCKED : STATE_REVEALED; }
                            public int getCurrentSteps() { return steps < 0 ? getTotalSteps() : steps; }
                            public int getTotalSteps() { return definition.getValue()[1]; }
                        });
                    }
                }
            }
            final Status status = account == null ? FAILURE : SUCCESS;
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                public Status getStatus()
                {
                    return status;
                }

                public AchievementBuffer getAchievements()
                {
                    return new AchievementBuffer(list);
                }
            });
        }

        public void increment(GoogleApiClient client, String id, int numSteps)
        {
            synchronized (Games.class)
            {
                Integer steps = client.getAccountName() == null ? null : steps(client.getAccountName()).get(id);
                setSteps(client, id, (steps == null ? 0 : steps) + numSteps);
            }
        }

        public void unlock(GoogleApiClient client, String id)
        {
            synchronized (Games.class)
            {
                if (client.getAccountName() != null && s_achievementDefinitions.containsKey(id))
                    steps(client.getAccountName()).put(id, -1);
            }
        }

        public void setSteps(GoogleApiClient client, String id, int numSteps)
        {
            synchronized (Games.class)
            {
                String account = client.getAccountName();
                int[] definition = s_achievementDefinitions.get(id);
                if (account == null || definition == null || definition[0] != Achievement.TYPE_INCREMENTAL)
                    return;
                Integer steps = steps(account).get(id);
                if (steps != null && steps < 0)
                    return;
                steps(account).put(id, numSteps >= definition[1] ? -1 : Math.max(numSteps, steps == null ? 0 : steps));
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    };

    private static Map<String, Integer> steps(String account)
    {
        if (!s_achievementSteps.containsKey(account))
            s_achievementSteps.put(account, new HashMap<String, Integer>());
        return s_achievementSteps.get(account);
    }
}
