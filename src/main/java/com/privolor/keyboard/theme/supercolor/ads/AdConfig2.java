package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Where in the app an ad request is made, for the ad's logs.
 */
public class AdConfig2 {

    public final String placement;

    private AdConfig2(Builder builder) {
        // Copied at build, so later changes to the builder do not reach it.
        placement = builder.placement;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Empty unless set; setPlacement(null) stores null as given.
         */
        private String placement = "";

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdConfig2 build() {
            return new AdConfig2(this);
        }
    }
}
