/*
 * Holds the SDK, public and secret keys plus the passive-background and test flags. Values are set
 * through the chained Builder and copied once when build() runs. Any key that was never set stays
 * null, and any flag that was never set stays false.
 */
package com.solmetro.sdk.locationdata.core;

/**
 * Configuration holder, created through its Builder.
 */
public class Configuration {

    private String mSecretKey;
    private String mPublicKey;
    private String mSdkKey;
    private boolean isPassiveBackground;
    private boolean isTest;

    /**
     * Lists only the three keys and leaves out both flags; for example, keys a, b and c give "[
     * mSecretKey:a, mPublicKey:b, mSdkKey:c,  ]", and an unset key prints as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        builder.append("mSecretKey:").append(mSecretKey);
        builder.append(", ");
        builder.append("mPublicKey:").append(mPublicKey);
        builder.append(", ");
        builder.append("mSdkKey:").append(mSdkKey);
        builder.append(", ");
        builder.append(" ]");
        return builder.toString();
    }

    /**
     * Class constructor specifying required fields which is a private constructor, only called
     * within the Builder.
     */
    private Configuration(Builder builder) {
        // Values are copied at build time, so changing the Builder afterwards does not affect a
        // Configuration that has already been built.
        mSecretKey = builder.mSecretKey;
        mPublicKey = builder.mPublicKey;
        mSdkKey = builder.mSdkKey;
        isTest = builder.isTest;
        isPassiveBackground = builder.isPassiveBackground;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public String getSdkKey() {
        return mSdkKey;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    public boolean isPassiveBackground() { return isPassiveBackground; }

    public boolean isTest() {
        return isTest;
    }

    /**
     * The Builder that specially created for building this class.
     */
    public static class Builder {

        private String mSecretKey;
        private String mPublicKey;
        private String mSdkKey;
        private boolean isPassiveBackground;
        private boolean isTest;

        public Builder() {

        }

        /**
         * Each call returns a new Configuration from the Builder's current values, so one Builder
         * can produce several of them.
         */
        public Configuration build() {
            return new Configuration(this);
        }

        /**
         * Each setter returns the same Builder so that calls can be chained before build().
         */
        public Configuration.Builder setPassiveBackground(boolean isPassiveBackground) {
            this.isPassiveBackground = isPassiveBackground;
            return this;
        }

        public Configuration.Builder setPublicKey(String mPublicKey) {
            this.mPublicKey = mPublicKey;
            return this;
        }

        public Configuration.Builder setSdkKey(String mSdkKey) {
            this.mSdkKey = mSdkKey;
            return this;
        }

        public Configuration.Builder setSecretKey(String mSecretKey) {
            this.mSecretKey = mSecretKey;
            return this;
        }

        public Configuration.Builder setTest(boolean test) {
            isTest = test;
            return this;
        }

    }
}
