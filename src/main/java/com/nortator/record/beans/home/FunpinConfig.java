/*
 * Wraps a response carrying a ConfigUtils.DataConfig, valid only when both data and data._config
 * are non-null.
 */
package com.nortator.record.beans.home;

import com.nortator.record.beans.BaseBean;
import com.nortator.utils.ConfigUtils;

public class FunpinConfig extends BaseBean {

    public CacheConfig data;

    /**
     * Throws NullPointerException when data is null, so check isAvalid first.
     */
    public ConfigUtils.DataConfig getConfig() {
        return data._config;
    }

    public boolean isAvalid() {
        return data != null && data.isAvalid();
    }

    public static class CacheConfig {

        public ConfigUtils.DataConfig _config;

        public boolean isAvalid() {
            return _config != null;
        }
    }
}
