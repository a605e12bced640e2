// Stand-in for the Urban Airship SDK (push service, not rebuilt): the take-off configuration, built
// with the obfuscated builder names the app uses; the stand-in reads none of its values.
package com.urbanairship;

public final class AirshipConfigOptions {

    private AirshipConfigOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        /** setDevelopmentAppKey */
        public Builder d(String value) {
            return this;
        }

        /** setDevelopmentAppSecret */
        public Builder e(String value) {
            return this;
        }

        /** setProductionAppKey */
        public Builder b(String value) {
            return this;
        }

        /** setProductionAppSecret */
        public Builder c(String value) {
            return this;
        }

        /** setInProduction */
        public Builder a(boolean value) {
            return this;
        }

        /** setGcmSender */
        public Builder m(String value) {
            return this;
        }

        /** setNotificationChannel */
        public Builder a(String value) {
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions();
        }
    }
}
