// Stand-in for the Urban Airship SDK (push service, not rebuilt): the take-off configuration, built
// with the obfuscated builder names the app uses.
package com.urbanairship;

public final class AirshipConfigOptions {

    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final boolean inProduction;
    public final String gcmSender;
    public final String notificationChannel;

    private AirshipConfigOptions(Builder builder) {
        developmentAppKey = builder.developmentAppKey;
        developmentAppSecret = builder.developmentAppSecret;
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        inProduction = builder.inProduction;
        gcmSender = builder.gcmSender;
        notificationChannel = builder.notificationChannel;
    }

    /** The key of the mode in use: production or development. */
    public String getAppKey() {
        return inProduction ? productionAppKey : developmentAppKey;
    }

    public static final class Builder {
        private String developmentAppKey;
        private String developmentAppSecret;
        private String productionAppKey;
        private String productionAppSecret;
        private boolean inProduction;
        private String gcmSender;
        private String notificationChannel;

        public Builder() {
        }

        /** setDevelopmentAppKey */
        public Builder d(String value) {
            developmentAppKey = value;
            return this;
        }

        /** setDevelopmentAppSecret */
        public Builder e(String value) {
            developmentAppSecret = value;
            return this;
        }

        /** setProductionAppKey */
        public Builder b(String value) {
            productionAppKey = value;
            return this;
        }

        /** setProductionAppSecret */
        public Builder c(String value) {
            productionAppSecret = value;
            return this;
        }

        /** setInProduction */
        public Builder a(boolean value) {
            inProduction = value;
            return this;
        }

        /** setGcmSender */
        public Builder m(String value) {
            gcmSender = value;
            return this;
        }

        /** setNotificationChannel */
        public Builder a(String value) {
            notificationChannel = value;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
