package com.zalnenor.android;

/**
 * FeedAdConfig can be used to declare status of current user.
 * This config can only be initialized with Builder.
 */
public final class FeedAdConfig {
    /**
     * Mapped to TargetingGender in FeedAd.setConfig.
     */
    public enum UserGender {
        Male,
        Female,
        Unknown
    }

    /**
     * Immutable. Instances come only from Builder.build().
     */
    private final String userId;
    private final int userAge;
    private final UserGender userGender;

    private FeedAdConfig(final String userId, final int userAge, final UserGender userGender) {
        this.userId = userId;
        this.userAge = userAge;
        this.userGender = userGender;
    }

    /**
     * Creates a new Builder of FeedAdConfig.
     *
     * @return a new Builder of FeedAdConfig
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the age of current user.
     *
     * @return age of current user, 0 if not set
     */
    public final int getUserAge() {
        return userAge;
    }

    /**
     * Returns the gender of current user.
     *
     * @return gender of current user, {@link UserGender#Unknown} if not set
     */
    public final UserGender getUserGender() {
        return userGender;
    }

    /**
     * Returns the customer ID of current user.
     *
     * @return customer ID of current user
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * Builder of {@link FeedAdConfig}.
     */
    public static class Builder {
        private String userId = null;
        /**
         * 0 means not set, because setUserAge never accepts 0.
         */
        private int userAge = 0;
        private UserGender userGender = UserGender.Unknown;

        private Builder() {
        }

        /**
         * Builds and Returns a new instance of FeedAdConfig according to configuration.
         *
         * @return config instance
         */
        public FeedAdConfig build() {
            // Each call creates a new config, so one builder can produce several.
            return new FeedAdConfig(userId, userAge, userGender);
        }

        /**
         * Declares age of current user.
         *
         * @param age number of age
         * @return this inner builder
         * @throws IllegalArgumentException if age is zero or negative
         */
        public Builder setUserAge(final int age) {
            // Rejects zero as well as negatives, which keeps age 0 reserved for "not set".
            if (age <= 0) {
                throw new IllegalArgumentException("user's age must not be lower than 0");
            }

            this.userAge = age;
            return this;
        }

        /**
         * Declares gender of current user.
         *
         * @param gender gender of current user
         * @return this inner builder
         * @throws NullPointerException if gender is null
         */
        public Builder setUserGender(final UserGender gender) {
            // Explicit check so null never reaches the config. The gender switch in
            // FeedAd.setConfig depends on a non-null value.
            if (gender == null) {
                throw new NullPointerException("user's gender must not be null");
            }

            this.userGender = gender;
            return this;
        }

        /**
         * Declares customer ID of current user.
         *
         * @param userId customer ID of current user
         * @return this inner builder
         * @throws IllegalArgumentException if given string is too long
         */
        public Builder setUserId(final String userId) {
            // null is allowed and clears the ID. 256 characters pass, and 257 throw.
            if (userId != null && userId.length() > 256) {
                throw new IllegalArgumentException("user ID is too long");
            }

            this.userId = userId;
            return this;
        }
    }
}
