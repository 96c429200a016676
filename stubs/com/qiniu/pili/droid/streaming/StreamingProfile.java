// Stand-in for the Qiniu Pili streaming SDK (no registry serves it; its work needs a device's
// microphone and an RTMP server): where a stream is published. Only the publish URL is kept; the
// other settings are taken and not used.
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    private String publishUrl;

    public StreamingProfile setQuicEnable(boolean enable) {
        return this;
    }

    public StreamingProfile setDnsManager(DnsManager dnsManager) {
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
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
        public StreamStatusConfig(int intervalSeconds) {
        }
    }

    /** Sending-buffer thresholds (low, high, duration limit) and the time to wait when full. */
    public static class SendingBufferProfile {
        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit,
                long lowThresholdTimeoutMs) {
        }
    }
}
