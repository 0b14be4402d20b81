/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves): holds the
 * customer-service config map.
 */
package com.misarel.gsp.android.config;

import java.util.Map;

public class GspConfigManager {
    private static final GspConfigManager instance = new GspConfigManager();

    private Map<String, Object> customerServiceConfig;

    public static GspConfigManager getInstance() {
        return instance;
    }

    public Map<String, Object> getCustomerServiceConfig() {
        return customerServiceConfig;
    }

    public void setCustomerServiceConfig(Map<String, Object> config) {
        this.customerServiceConfig = config;
    }
}
