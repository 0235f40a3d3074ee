package com.dorbevan.framework.experiment;

import android.content.Context;

import com.dorbevan.framework.experiment.decider.ApiResponseDecider;
import com.dorbevan.framework.experiment.decider.Decider;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to interact with the A/B Testing Framework.
 *
 * In order to use, you MUST first call initialize.
 *
 */
public final class Experiments {

    /**
     * These keys must match keys registered in the definition for get(String) to find them.
     */
    public static final String SHARING = "android_share_after_like_experiment";
    public static final String RICH_ONBOARDING = "rich_onboarding";

    private static boolean alreadyInitialized = false;

    private static Context appContext;

    /**
     * Initialize the Experiment Manager.
     *
     * Failing to call this will result in an error.
     *
     * @param context
     */
    public synchronized static void initialize(Context context) {
        // Repeat calls are no-ops. The first context passed is kept until reset().
        if (!alreadyInitialized) {
            appContext = context.getApplicationContext();
            // Creates the definition singleton up front. Later getInstance calls return this same
            // instance.
            ExperimentsDefinition.getInstance(appContext); // Boot it up
            alreadyInitialized = true;
        }
    }

    /**
     * Reset. This will also reset the ExperimentDefinition object.
     */
    public synchronized static void reset() {
    	// After this, every accessor except definition() throws until initialize is called again.
    	ExperimentsDefinition.reset();
        appContext = null;
        alreadyInitialized = false;
    }

    /**
     * Return the Definition
     *
     * @return {@link ExperimentsDefinition}
     */
    public static ExperimentsDefinition definition() {
        // Not guarded by ensureInitialized. If no definition exists, it creates a new, empty one.
        return ExperimentsDefinition.getInstance(appContext);
    }

    /**
     * Return all
     *
     * @return
     */
    public synchronized static List<Experiment> getAll() {
    	ensureInitialized();
        // The returned list is a snapshot. Adding or removing entries does not change the
        // registry.
        return new ArrayList<Experiment>(definition().getKeyMap().values());
    }

    /**
     * Get an Experience without loading a variation by class
     *
     * @param clazz - {@link Class}
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T get(Class<?> clazz) {
    	ensureInitialized();
        // Returns null for an unregistered class. The cast to T is unchecked, so a wrong T only
        // fails where the caller assigns the result.
        return (T) definition().getTypeMap().get(clazz);
    }

    /**
     * Get an Experience without loading a variation by key
     *
     * @param key - {@link String} - The key of the Experience
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T get(String key) {
    	ensureInitialized();
        return (T) definition().getKeyMap().get(key);
    }

    /**
     * Load an Experiment from key and API Response.
     *
     * @param key - {@link String} - Name of Experience to load
     * @param context - {@link Context}
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T loadFromApi(final String key, final Context context) {
    	ensureInitialized();
        // The context passed here goes to the decider. It does not replace the one given to
        // initialize.
        ApiResponseDecider decider = ApiResponseDecider.getInstance(context);
        return Experiments.<T>load(key, decider);
    }

    /**
     * Load an Experiment from key and {@link Decider}
     *
     * @param key - {@link String} - Name of Experience to load
     * @param decider - {@link Decider}
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T load(String key, Decider decider) {
    	ensureInitialized();
        // An unknown key yields null here, and the next line throws NullPointerException. Only the
        // first load per experiment decides; later loads return the cached variation.
        Experiment toRet = get(key);
        toRet.loadVariation(decider);
        return (T) toRet;
    }

    /**
     * Load an Experiment from key and its own Decider.
     *
     * @param key - {@link String} - Name of Experience to load
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T load(String key) {
    	ensureInitialized();
        Experiment toRet = get(key);
        // Uses the experiment's own decider(). A null decider throws IllegalStateException unless
        // a variation is already loaded.
        toRet.loadVariation();
        return (T) toRet;
    }

    /**
     * Load an Experiment from Class and API Response.
     *
     * @param clazz - {@link Class}
     * @param context - {@link Context}
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T loadFromApi(Class<?> clazz, Context context) {
    	ensureInitialized();
        ApiResponseDecider decider = ApiResponseDecider.getInstance(context);
        return (T) load(clazz, decider);
    }

    /**
     * Load an Experiment from Class and {@link Decider}
     *
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T load(Class<?> clazz, Decider decider) {
    	ensureInitialized();
        // An unregistered class yields null here, and loadVariation then throws
        // NullPointerException.
        Experiment toRet = get(clazz);
        toRet.loadVariation(decider);
        return (T) toRet;
    }

    /**
     * Load an Experiment from Class and its own Decider.
     *
     * @param clazz - {@link Class}
     * @param <T> - {@link Experiment}
     * @return {@link Experiment}
     */
    @SuppressWarnings("unchecked")
	public synchronized static <T extends Experiment> T load(Class<?> clazz) {
    	ensureInitialized();
        Experiment toRet = get(clazz);
        toRet.loadVariation();
        return (T) toRet;
    }

    /**
     * Called first by every public accessor except definition().
     */
    private static void ensureInitialized() {
    	if (!alreadyInitialized) throw new RuntimeException("Experiments not initialized! Either you didn't call initialize() or you called reset() without reinitializing.");
    }
}
