/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.plus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Plus
{
    public static class PlusOptions
    {
        public final List<String> activityTypes;

        private PlusOptions(List<String> activityTypes)
        {
            this.activityTypes = activityTypes;
        }

        public static class Builder
        {
            private final List<String> m_activityTypes = new ArrayList<String>();

            public Builder addActivityTypes(String... activityTypes)
            {
                m_activityTypes.addAll(Arrays.asList(activityTypes));
                return this;
            }

            public PlusOptions build()
            {
                return new PlusOptions(m_activityTypes);
            }
        }
    }
}
