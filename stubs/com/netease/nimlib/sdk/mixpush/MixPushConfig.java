package com.netease.nimlib.sdk.mixpush;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: the phone makers' push settings. There is
 * no maker push service here; the settings are kept in the SDKOptions.
 */
public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
    public String vivoCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;
}
