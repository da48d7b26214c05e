package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.launcher.LauncherConnector;
import com.obbenex.smartrobot.sdk.launcher.LauncherEventHandler;

import java.util.HashMap;
import java.util.Map;

import launcherstub.LauncherStandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * Joins the SDK to a fresh launcher stand-in as an app does (ContextHolder, then
 * LauncherConnector.connect), and connects robots through it. The SDK's connector is static and
 * outlives a test, so the old connection is ended first.
 */
public class ConnectedRobots {
	public final LauncherStandIn launcher;
	public final Map<Integer, Device> devices = new HashMap<Integer, Device>();

	private final LauncherEventHandler handler = new LauncherEventHandler() {
		@Override
		public void onLauncherConnected(boolean previouslyConnected) {
		}

		@Override
		public void onLauncherDisconnected() {
		}

		@Override
		public void onDeviceConnected(Device device, boolean previouslyConnected) {
			devices.put(device.getCommunicationId(), device);
		}

		@Override
		public void onDeviceDisconnected(Device device) {
			if (device != null) {
				devices.remove(device.getCommunicationId());
			}
		}
	};

	/** A launcher stand-in bound in this test's application, before anything joins it. */
	public static LauncherStandIn freshLauncher() {
		endOldConnection();
		Application application = RuntimeEnvironment.getApplication();
		ContextHolder.setGlobalContext(application);
		return LauncherStandIn.bindTo(application);
	}

	/** The SDK joined to a fresh launcher stand-in. */
	public ConnectedRobots() {
		launcher = freshLauncher();
		LauncherConnector.connect(handler);
		idle();
	}

	/** Connects a robot ("Benjamin" or "MagicWand") and returns the SDK's driver for it. */
	@SuppressWarnings("unchecked")
	public <T extends Device> T connect(String identifier, int communicationId) throws Exception {
		launcher.connectDevice(identifier, identifier + "-" + communicationId, communicationId);
		idle();
		return (T) devices.get(communicationId);
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void endOldConnection() {
		try {
			ContextHolder.getGlobalContext();
		} catch (IllegalStateException noAppYet) {
			return;
		}
		try {
			LauncherConnector.disconnect();
		} catch (IllegalArgumentException receiverGoneWithOldApplication) {
			// Robolectric has already dropped the old application's receivers; the connector's
			// state was reset before it tried to unregister.
		}
		// Robolectric posts onServiceDisconnected for the unbind; let it land before anything new
		// joins.
		idle();
	}
}
