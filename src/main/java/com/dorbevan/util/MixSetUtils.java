/*
 * Looks up mixes in a MixSet by id and builds a string key from a Trunk's two mix sets. Lookups
 * scan the list in order and return the first match; findPosition signals absence with -1 and logs
 * why, while findMix returns null.
 */
package com.dorbevan.util;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.commons.model.v3.MixSet;

import java.util.List;

import timber.log.Timber;

public final class MixSetUtils {
  private MixSetUtils() { /* enforce static only usage */ }

  public static int findPosition(MixSet set, int mixId) {

    // When set is non-null its mixes list must be non-null too; an empty list returns -1 without
    // scanning.
    if (set != null && set.mixes.size() != 0) {
      for (int i = 0; i < set.mixes.size(); i++) {
        Mix m = set.mixes.get(i);
        if (m.id == mixId) {
          return i;
        }
      }
      Timber.v("findPosition returning not found because we couldn't find mixID: %d in %s", mixId, set.toString());
      return -1;
    } else {
      Timber.v("findPosition returning not found because mixSet is null or contains no mixes");
      return -1;
    }
  }

  public static Mix findMix(MixSet mixSet, int mixId) {
    Mix mix = null;
    if (mixSet != null && mixSet.mixes != null) {
      List<Mix> mixes = mixSet.mixes;
      for (Mix m : mixes) {
        if (m.id == mixId) {
          mix = m;
          break;
        }
      }
    }
    return mix;
  }

  /**
   * Concatenates the decimal hash codes of the listened set's smart_id and then the player set's,
   * skipping null sets, so with no trunk or neither set the key is empty. Each smart_id must be
   * non-null, since getSmartMixIdHash calls hashCode on it.
   */
  public static String getTrunkHash(Trunk trunk) {
    String hash = "";
    if (trunk != null) {
      if (trunk.listened_mix_set != null) {
        hash += getSmartMixIdHash(trunk.listened_mix_set.smart_id);
      }
      if (trunk.player_mix_set != null) {
        hash += getSmartMixIdHash(trunk.player_mix_set.smart_id);
      }
    }
    return hash;
  }

  public static String getSmartMixIdHash(String smartMixId) {
    return String.valueOf(smartMixId.hashCode());
  }
}
