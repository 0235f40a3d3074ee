// Stand-in for play-services-plus' com.google.android.gms.plus.Account (Plus.AccountApi; play-services-plus
// is not served). Like the real one it needs a connected client and throws IllegalStateException
// otherwise.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    void clearDefaultAccount(GoogleApiClient googleApiClient);

    String getAccountName(GoogleApiClient googleApiClient);
}
