package com.g4b.g4bidssdk.openam;

import com.g4b.g4bidssdk.G4BIDSConfig;

public abstract class OpenamConfig {
    public abstract String getClientId();

    public abstract String getClientSecret();

    public abstract String getGateway();

    /**
     * Computed in the base constructor, before subclass fields are set, so getGateway() must not
     * depend on them; values stay fixed per instance.
     */
    public final String ACCESS_TOKEN_URI = (getGateway() + "/access_token");
    public final String ACCESSTOKEN_LOGIN_URI = (G4BIDSConfig.getCauBaseApi() + "/caunion/combinedauth/accesstoken/recall.do");
    public final String GET_INFO_URI = (getGateway() + "/tokeninfo");
    public final String QRCODE_FACE_LOGIN_URI = (G4BIDSConfig.getCauBaseApi() + "/caunion/combinedauth/facedect/recall.do");
    public final String QRCODE_WITH_TICKET_LOGIN_URI = (G4BIDSConfig.getCauBaseApi() + "/caunion/combinedauth/unify/recall.do");
}
