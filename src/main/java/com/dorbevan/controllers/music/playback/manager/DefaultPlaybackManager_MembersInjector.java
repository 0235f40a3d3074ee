/*
 * Fills the injected fields of a DefaultPlaybackManager from fourteen javax.inject providers, one
 * per dependency, so the manager needs no constructor arguments for them. The providers are
 * captured once, through the constructor or the static create method. injectMembers later pulls a
 * value from every stored provider onto a given instance. The static inject methods each set a
 * single field from a provider passed in directly, without touching the stored providers. The
 * injector keeps no other state, and one injector can be applied to any number of instances.
 */
package com.dorbevan.controllers.music.playback.manager;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.controllers.CastController;
import com.dorbevan.controllers.FavoriteTracksController;
import com.dorbevan.controllers.KahunaEventsController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.MixTracksController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.controllers.music.playback.TrackProvider;
import com.dorbevan.manager.Preferences.PreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DefaultPlaybackManager_MembersInjector implements MembersInjector<DefaultPlaybackManager> {
  /**
   * Stored providers are final and are read only by injectMembers. Each one feeds the manager
   * field of the matching name. Adding a dependency therefore means adding a field here, a
   * constructor and create parameter, an assignment in injectMembers and a static inject method.
   */
  private final Provider<DorbevanApp> appProvider;

  private final Provider<Context> contextProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<PreferenceManager> preferenceManagerProvider;

  private final Provider<CastController> castControllerProvider;

  private final Provider<FavoriteTracksController> favoriteTracksControllerProvider;

  private final Provider<KahunaEventsController> kahunaEventsControllerProvider;

  private final Provider<MixTracksController> mixTracksControllerProvider;

  private final Provider<MixSetsController> mixSetsControllerProvider;

  private final Provider<PlaybackUIController> playbackUIControllerProvider;

  /**
   * Unlike its neighbours this field name has no Provider suffix, yet it still holds a Provider
   * and is read with get() like the others.
   */
  private final Provider<TrackProvider> trackProvider;

  private final Provider<TrackReporter> trackReporterProvider;

  private final Provider<MediaSessionFactory> mediaSessionFactoryProvider;

  private final Provider<AudioFocusManager> audioFocusManagerProvider;

  /**
   * Arguments are positional, so two swapped providers of different types fail to compile, but
   * their order must still match the field list. No argument is checked for null, so a null
   * provider only fails later, when injectMembers calls get on it.
   */
  public DefaultPlaybackManager_MembersInjector(Provider<DorbevanApp> appProvider, Provider<Context> contextProvider, Provider<WifiManager> wifiManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<CastController> castControllerProvider, Provider<FavoriteTracksController> favoriteTracksControllerProvider, Provider<KahunaEventsController> kahunaEventsControllerProvider, Provider<MixTracksController> mixTracksControllerProvider, Provider<MixSetsController> mixSetsControllerProvider, Provider<PlaybackUIController> playbackUIControllerProvider, Provider<TrackProvider> trackProvider, Provider<TrackReporter> trackReporterProvider, Provider<MediaSessionFactory> mediaSessionFactoryProvider, Provider<AudioFocusManager> audioFocusManagerProvider) {  
    this.appProvider = appProvider;  
    this.contextProvider = contextProvider;  
    this.wifiManagerProvider = wifiManagerProvider;  
    this.preferenceManagerProvider = preferenceManagerProvider;  
    this.castControllerProvider = castControllerProvider;  
    this.favoriteTracksControllerProvider = favoriteTracksControllerProvider;  
    this.kahunaEventsControllerProvider = kahunaEventsControllerProvider;  
    this.mixTracksControllerProvider = mixTracksControllerProvider;  
    this.mixSetsControllerProvider = mixSetsControllerProvider;  
    this.playbackUIControllerProvider = playbackUIControllerProvider;  
    this.trackProvider = trackProvider;  
    this.trackReporterProvider = trackReporterProvider;  
    this.mediaSessionFactoryProvider = mediaSessionFactoryProvider;  
    this.audioFocusManagerProvider = audioFocusManagerProvider;  
  }

  /**
   * Only forwards its fourteen arguments, in the same order, to the constructor. It returns the
   * MembersInjector interface type, so callers depend on the interface rather than on this class.
   */
  public static MembersInjector<DefaultPlaybackManager> create(Provider<DorbevanApp> appProvider, Provider<Context> contextProvider, Provider<WifiManager> wifiManagerProvider, Provider<PreferenceManager> preferenceManagerProvider, Provider<CastController> castControllerProvider, Provider<FavoriteTracksController> favoriteTracksControllerProvider, Provider<KahunaEventsController> kahunaEventsControllerProvider, Provider<MixTracksController> mixTracksControllerProvider, Provider<MixSetsController> mixSetsControllerProvider, Provider<PlaybackUIController> playbackUIControllerProvider, Provider<TrackProvider> trackProvider, Provider<TrackReporter> trackReporterProvider, Provider<MediaSessionFactory> mediaSessionFactoryProvider, Provider<AudioFocusManager> audioFocusManagerProvider) {  
      return new DefaultPlaybackManager_MembersInjector(appProvider, contextProvider, wifiManagerProvider, preferenceManagerProvider, castControllerProvider, favoriteTracksControllerProvider, kahunaEventsControllerProvider, mixTracksControllerProvider, mixSetsControllerProvider, playbackUIControllerProvider, trackProvider, trackReporterProvider, mediaSessionFactoryProvider, audioFocusManagerProvider);
  }

  @Override
  public void injectMembers(DefaultPlaybackManager instance) {
    // The null check runs before any provider is queried, so a null instance triggers no get call
    // at all.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, with one get per provider per call. If a get throws,
    // the fields already assigned keep their new values and the later ones keep whatever they held
    // before. Whether two injected managers share an object depends on the binding behind each
    // provider.
    instance.app = appProvider.get();
    instance.context = contextProvider.get();
    instance.wifiManager = wifiManagerProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.castController = castControllerProvider.get();
    instance.favoriteTracksController = favoriteTracksControllerProvider.get();
    instance.kahunaEventsController = kahunaEventsControllerProvider.get();
    instance.mixTracksController = mixTracksControllerProvider.get();
    instance.mixSetsController = mixSetsControllerProvider.get();
    instance.playbackUIController = playbackUIControllerProvider.get();
    instance.trackProvider = trackProvider.get();
    instance.trackReporter = trackReporterProvider.get();
    instance.mediaSessionFactory = mediaSessionFactoryProvider.get();
    instance.audioFocusManager = audioFocusManagerProvider.get();
  }

  /**
   * Each static inject method assigns one field from the provider it is given and ignores this
   * injector's stored providers. There is no null check here. With a null instance, Java evaluates
   * the right-hand get() first and only then throws the NullPointerException from the field
   * assignment.
   */
  public static void injectApp(DefaultPlaybackManager instance, Provider<DorbevanApp> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectContext(DefaultPlaybackManager instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }

  public static void injectWifiManager(DefaultPlaybackManager instance, Provider<WifiManager> wifiManagerProvider) {
    instance.wifiManager = wifiManagerProvider.get();
  }

  public static void injectPreferenceManager(DefaultPlaybackManager instance, Provider<PreferenceManager> preferenceManagerProvider) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static void injectCastController(DefaultPlaybackManager instance, Provider<CastController> castControllerProvider) {
    instance.castController = castControllerProvider.get();
  }

  public static void injectFavoriteTracksController(DefaultPlaybackManager instance, Provider<FavoriteTracksController> favoriteTracksControllerProvider) {
    instance.favoriteTracksController = favoriteTracksControllerProvider.get();
  }

  public static void injectKahunaEventsController(DefaultPlaybackManager instance, Provider<KahunaEventsController> kahunaEventsControllerProvider) {
    instance.kahunaEventsController = kahunaEventsControllerProvider.get();
  }

  public static void injectMixTracksController(DefaultPlaybackManager instance, Provider<MixTracksController> mixTracksControllerProvider) {
    instance.mixTracksController = mixTracksControllerProvider.get();
  }

  public static void injectMixSetsController(DefaultPlaybackManager instance, Provider<MixSetsController> mixSetsControllerProvider) {
    instance.mixSetsController = mixSetsControllerProvider.get();
  }

  public static void injectPlaybackUIController(DefaultPlaybackManager instance, Provider<PlaybackUIController> playbackUIControllerProvider) {
    instance.playbackUIController = playbackUIControllerProvider.get();
  }

  public static void injectTrackProvider(DefaultPlaybackManager instance, Provider<TrackProvider> trackProvider) {
    instance.trackProvider = trackProvider.get();
  }

  public static void injectTrackReporter(DefaultPlaybackManager instance, Provider<TrackReporter> trackReporterProvider) {
    instance.trackReporter = trackReporterProvider.get();
  }

  public static void injectMediaSessionFactory(DefaultPlaybackManager instance, Provider<MediaSessionFactory> mediaSessionFactoryProvider) {
    instance.mediaSessionFactory = mediaSessionFactoryProvider.get();
  }

  /**
   * Last of the single-field setters. There is one setter per injected field, matching the
   * fourteen assignments in injectMembers.
   */
  public static void injectAudioFocusManager(DefaultPlaybackManager instance, Provider<AudioFocusManager> audioFocusManagerProvider) {
    instance.audioFocusManager = audioFocusManagerProvider.get();
  }
}
