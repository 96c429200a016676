// Stand-in for the Udesk customer-service SDK (not served by any registry; the real one talks to
// Udesk's service): the chat's configuration, made by its Builder, which keeps each value
// that is read back.
package cn.udesk.config;

import cn.udesk.callback.ITxtMessageWebonCliclk;

import java.util.Map;

public class UdeskConfig {
    public final Map<String, String> defaultUserInfo;
    public final Map<String, String> definedUserTextField;
    public final String customerUrl;
    public final int udeskTitlebarBgResId;

    private UdeskConfig(Builder builder) {
        defaultUserInfo = builder.defaultUserInfo;
        definedUserTextField = builder.definedUserTextField;
        customerUrl = builder.customerUrl;
        udeskTitlebarBgResId = builder.udeskTitlebarBgResId;
    }

    public static class Builder {
        private Map<String, String> defaultUserInfo;
        private Map<String, String> definedUserTextField;
        private String customerUrl;
        private int udeskTitlebarBgResId;

        public Builder setDefaultUserInfo(Map<String, String> info) {
            defaultUserInfo = info;
            return this;
        }

        public Builder setDefinedUserTextField(Map<String, String> fields) {
            definedUserTextField = fields;
            return this;
        }

        public Builder setCustomerUrl(String url) {
            customerUrl = url;
            return this;
        }

        public Builder setUdeskTitlebarBgResId(int resId) {
            udeskTitlebarBgResId = resId;
            return this;
        }

        public Builder setTxtMessageClick(ITxtMessageWebonCliclk click) {
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
