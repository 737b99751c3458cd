// Stand-in for the OpenInstall SDK (install attribution, a vendor service not served by any registry): the settings
// of init (held; no attribution server is asked).
package com.fm.openinstall;

public class Configuration {
    private final boolean adEnabled;
    private final String oaid;

    private Configuration(Builder builder) {
        this.adEnabled = builder.adEnabled;
        this.oaid = builder.oaid;
    }

    public static class Builder {
        private boolean adEnabled;
        private String oaid;

        public Builder adEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
