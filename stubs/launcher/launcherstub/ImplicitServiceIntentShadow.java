/*
 * Part of the launcher stand-in's host side. Robolectric refuses every implicit service intent,
 * while Android refuses them only for apps that target Lollipop (21) or later; this app targets
 * less, and binds the launcher by its action alone. This shadow keeps Android's rule.
 */
package launcherstub;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServiceIntentShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
