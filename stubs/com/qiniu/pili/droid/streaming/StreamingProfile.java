// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): where and how a stream is published. It keeps the DnsManager it
// is given and never queries it.
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    private boolean quicEnable;
    private DnsManager dnsManager;
    private StreamStatusConfig streamStatusConfig;
    private SendingBufferProfile sendingBufferProfile;
    private String publishUrl;

    public StreamingProfile setQuicEnable(boolean enable) {
        quicEnable = enable;
        return this;
    }

    public StreamingProfile setDnsManager(DnsManager dnsManager) {
        this.dnsManager = dnsManager;
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        streamStatusConfig = config;
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        sendingBufferProfile = profile;
        return this;
    }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = url;
        return this;
    }

    /** True when the publish URL is rtmp://host/path. */
    boolean hasValidPublishUrl() {
        if (publishUrl == null) {
            return false;
        }
        try {
            URI uri = new URI(publishUrl);
            return "rtmp".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null
                    && uri.getPath() != null && uri.getPath().length() > 1;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** How often, in seconds, the stream's status is reported. */
    public static class StreamStatusConfig {
        final int intervalSeconds;

        public StreamStatusConfig(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    /** Sending-buffer thresholds (low, high, duration limit) and the time to wait when full. */
    public static class SendingBufferProfile {
        final float lowThreshold;
        final float highThreshold;
        final float durationLimit;
        final long lowThresholdTimeoutMs;

        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit,
                long lowThresholdTimeoutMs) {
            this.lowThreshold = lowThreshold;
            this.highThreshold = highThreshold;
            this.durationLimit = durationLimit;
            this.lowThresholdTimeoutMs = lowThresholdTimeoutMs;
        }
    }
}
