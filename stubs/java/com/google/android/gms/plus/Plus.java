/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.plus;

public class Plus
{
    public static class PlusOptions
    {
        public static class Builder
        {
            public Builder addActivityTypes(String... activityTypes)
            {
                return this;
            }

            public PlusOptions build()
            {
                return new PlusOptions();
            }
        }
    }
}
