/*
 * Supplies the shared OpenamAPI returned by getInstance. It is built once when this class is first
 * loaded, with fixed client credentials and the gateway taken from G4BIDSConfig.
 */
package com.g4b.g4bidssdk.openam;

import com.g4b.g4bidssdk.G4BIDSConfig;

// Holds the lazily created default instance
class OpenamAPIHolder {
    static  OpenamConfig defaultConfig=new OpenamConfig() {
        @Override
        public String getClientId() {
            return "123456";
        }

        @Override
        public String getClientSecret() {
            return "123123";
        }

        @Override
        public String getGateway() {
            return G4BIDSConfig.getOpenamBaseApi();

        }
    };

    static final OpenamAPI INSTANCE = new OpenamAPI(defaultConfig);

    private OpenamAPIHolder() {}
}
