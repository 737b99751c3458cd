// Stand-in for the OpenInstall SDK (install attribution, a vendor service not served by any registry): what an
// install or wake-up carried: the channel code and the parameters as JSON.
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
