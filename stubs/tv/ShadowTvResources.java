/*
 * Only getBoolean is shadowed, and only for one id; every other id goes through @Direct to
 * Resources' own getBoolean.
 */
package tv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the TV set's framework configuration: a TV is driven by its remote control, so its
 * config_defaultInTouchMode is false and a screen can give a button focus in onCreate, before its
 * window shows. Robolectric's framework resources are a phone's (true). Everything else is
 * Robolectric's own resources. A test class takes it with @Config(shadows = ShadowTvResources.class).
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
	private static int sDefaultInTouchMode;

	@RealObject
	private Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		if (sDefaultInTouchMode == 0)
			sDefaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
		if (id == sDefaultInTouchMode)
			return false;
		return reflector(ResourcesReflector.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
