// Stand-in for the Kahuna push SDK's com.kahuna.sdk.IKahunaUserCredentials (the SDK is not served):
// the credential keys and values a login identifies the user by.
package com.kahuna.sdk;

public interface IKahunaUserCredentials {
    void add(String key, String value);
}
