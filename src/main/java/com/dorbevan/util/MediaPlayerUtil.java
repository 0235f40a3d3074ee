/*
 * Turns MediaPlayer info, error and extra codes into readable strings for logging; every method
 * returns a string for any code, with the number included when the code has no name.
 */
package com.dorbevan.util;

import android.media.MediaPlayer;

public final class MediaPlayerUtil {
  private MediaPlayerUtil(){
    // Private constructor
  }


  /**
   * Maps the "what" code of an info callback; 703 and 900 are matched as raw numbers since
   * MediaPlayer has no public constants for them. Codes with no case leave the switch, so 42 gives
   * "UNKNOWN - 42".
   */
  public static String getInfoType(int what) {
    switch (what) {
      case MediaPlayer.MEDIA_INFO_UNKNOWN:
        return "MEDIA_INFO_UNKNOWN";
      case MediaPlayer.MEDIA_INFO_STARTED_AS_NEXT:
        return "MEDIA_INFO_STARTED_AS_NEXT";
      case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
        return "MEDIA_INFO_VIDEO_TRACK_LAGGING";
      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
        return "MEDIA_INFO_BUFFERING_START";
      case MediaPlayer.MEDIA_INFO_BUFFERING_END:
        return "MEDIA_INFO_BUFFERING_END";
      case 703: // network bandwidth info, not public in MediaPlayer
        return "MEDIA_INFO_NETWORK_BANDWIDTH";
      case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
        return "MEDIA_INFO_BAD_INTERLEAVING";
      case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
        return "MEDIA_INFO_NOT_SEEKABLE";
      case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
        return "MEDIA_INFO_METADATA_UPDATE";
      case 900: // timed text error, not public in MediaPlayer
        return "MEDIA_INFO_TIMED_TEXT_ERROR = 900";
    }
    return String.format("UNKNOWN - %d", what);
  }

  /**
   * Only the server-died error code gets a name; any other code, MEDIA_ERROR_UNKNOWN included, is
   * reported with its number.
   */
  public static String translateWhat(int what) {
    switch (what) {
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        return "Server died";
      default:
        return "Unknown Media Error(" + what + ")";
    }
  }

  /**
   * Names the "extra" detail code that comes with an error; the four named values are negative
   * constants, so any other value, such as 0, gets the default message with its number.
   */
  public static String translateExtra(int extra) {
    String extraStr = null;
    switch (extra) {
      case MediaPlayer.MEDIA_ERROR_IO:
        extraStr = "IO Error";
        break;
      case MediaPlayer.MEDIA_ERROR_MALFORMED:
        extraStr = "Malformed?";
        break;
      case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
        extraStr = "Unsupported Media";
        break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
        extraStr = "Timed out";
        break;
      default:
        extraStr = "Nothing extra(" + extra + ") to report, that or there isn't an extra error available...";
        break;
    }
    return extraStr;
  }
}
