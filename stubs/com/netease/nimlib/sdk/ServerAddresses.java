package com.netease.nimlib.sdk;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), not the vendor's code: a private deployment's server addresses
 * (SDKOptions.serverConfig). The in-process service has no server to dial.
 */
public class ServerAddresses {
}
