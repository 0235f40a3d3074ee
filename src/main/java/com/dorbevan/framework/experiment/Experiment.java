/*
 * Base class for an A/B testing experiment. Subclasses fill the key and two maps, one from
 * variation class and one from variation name, each to a VariationFactory, and they name a default
 * variation. Each getVariation call asks the matching factory for a new Variation. loadVariation
 * picks a variation through a Decider only once, calls its onLoad, and caches it so later calls
 * return that same instance. The context passed in is stored as its application context.
 */
package com.dorbevan.framework.experiment;

import android.content.Context;

import com.dorbevan.framework.experiment.decider.Decider;
import com.dorbevan.framework.factory.VariationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Experiment implements IExperiment {

	protected String key;

	protected Map<Class<? extends Variation>, VariationFactory> variationTypeMap;

	protected Map<String, VariationFactory> variationKeyMap;

	private Variation loadedVariation;
	
	private Context appContext;

	public Experiment(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public String getKey() {
		return key;
	}

	public Variation getDefaultVariation() {
		return getVariation(getDefaultVariationClass());
	}

	public List<VariationFactory> getVariations() {
		return new ArrayList<>(variationTypeMap.values());
	}

	public Variation getVariation(Class<? extends Variation> clazz) {
		// A class with no entry yields a null factory, so this throws NullPointerException; an
		// unknown name in the overload below behaves the same way.
		return variationTypeMap.get(clazz).createVariation();
	}

	public Variation getVariation(String variationName) {
		return variationKeyMap.get(variationName).createVariation();
	}

	public abstract String getDefaultVariationKey();

	public abstract Class<? extends Variation> getDefaultVariationClass();

	public Variation getLoadedVariation() {
		return loadedVariation;
	}

	protected abstract <T extends Decider> T decider();

	public Variation loadVariation(Decider decider) {
		// Once a variation is cached, the decider argument is ignored, even if it is null; the
		// null check only applies on the first load.
		if (loadedVariation == null) {
			if (decider == null) {
				throw new IllegalStateException(String.format("No decider for %s!", getClass().getSimpleName()));
			}
			loadedVariation = decider.decide(this);
			loadedVariation.onLoad();
		}

		return loadedVariation;
	}

	public Variation loadVariation() {
		return loadVariation(decider());
	}

	public String[] getVariationKeys() {
		Set<String> keys = variationKeyMap.keySet();
		String[] toRet = new String[keys.size()];
		keys.toArray(toRet);
		return toRet;
	}

	@Override
	public Context getContext() {
		return appContext;
	}

	public Class<? extends Variation>[] getVariationTypes() {
		return (Class<? extends Variation>[])variationTypeMap.keySet().toArray(new Class[0]);
	}

}
