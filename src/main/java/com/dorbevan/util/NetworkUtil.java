/*
 * Chooses a thread count from the active network's type and mobile subtype, giving more threads to
 * fast links and fewer to slow mobile data.
 */
package com.dorbevan.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtil {
  private static final int DEFAULT_THREAD_COUNT = 3;

  private NetworkUtil() {
    // Private constructor
  }

  /**
   * Wi-Fi, Ethernet and WiMAX give 4; mobile GPRS or EDGE give 1, and UMTS, CDMA and EVDO give 2.
   * Any other mobile subtype or network type, and a null or disconnected network, gives
   * DEFAULT_THREAD_COUNT of 3. For example, a connecting LTE network reaches the inner default and
   * gets 3.
   */
  public static int calcThreadCount(NetworkInfo network) {
    if (network != null && network.isConnectedOrConnecting()) {
      int type = network.getType();
      int threadCount;
      switch (type) {
        case ConnectivityManager.TYPE_ETHERNET:
        case ConnectivityManager.TYPE_WIFI:
        case ConnectivityManager.TYPE_WIMAX:
          threadCount = 4;
          break;
        case ConnectivityManager.TYPE_MOBILE:
          int networkType = network.getSubtype();
          switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
              threadCount = 1;
              break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
              threadCount = 2;
              break;
            default:
              threadCount = DEFAULT_THREAD_COUNT;
          }
          break;
        default:
          threadCount = DEFAULT_THREAD_COUNT;
      }
      return threadCount;
    } else {
      return DEFAULT_THREAD_COUNT;
    }
  }

}
