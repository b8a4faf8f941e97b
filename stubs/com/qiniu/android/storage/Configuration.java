/* Stand-in for the Qiniu cloud storage client (com.qiniu.android.storage.Configuration): upload
 * settings. Plain: kept only; the local bucket folder of UploadManager ignores them. */
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.dns.Dns;

public final class Configuration {
    public final Zone zone;
    public final boolean useHttps;
    public final Dns dns;

    private Configuration(Builder builder) {
        zone = builder.zone;
        useHttps = builder.useHttps;
        dns = builder.dns;
    }

    public static class Builder {
        private Zone zone;
        private boolean useHttps;
        private Dns dns;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder dns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
