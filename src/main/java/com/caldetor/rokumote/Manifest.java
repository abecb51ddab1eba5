package com.caldetor.rokumote;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with this app's package com.caldetor.rokumote.
         */
        public static final String C2D_MESSAGE="com.caldetor.rokumote.permission.C2D_MESSAGE";
    }
}
