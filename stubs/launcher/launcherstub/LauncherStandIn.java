/*
 * Stand-in for the launcher, the separate program that relays device messages between the app and
 * the robots (a Benjamin and a MagicWand), and for the robots' firmware behind it. It is bound
 * for the launcher's service action the way Robolectric lets a host do, so the app's own
 * LauncherConnector joins it as it would join the launcher. Each message the app sends is encoded
 * to its wire bytes and parsed back with MessageParser, as a robot would read it, and kept as what
 * that robot received. Device reports go to the app through a Parcel, as the binder carries them.
 */
package launcherstub;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Parcel;

import com.obbenex.smartrobot.sdk.device.DeviceInformation;
import com.obbenex.smartrobot.sdk.ipc.ApplicationMethodsStub;
import com.obbenex.smartrobot.sdk.ipc.LauncherMethodsStub;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.MessageParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class LauncherStandIn extends LauncherMethodsStub.Stub {
	public static final String ACTION = "com.obbenex.smartrobot.launcher.action.SERVICE";
	private static final ComponentName COMPONENT = new ComponentName("launcherstub", "launcherstub.LauncherStandIn");

	/** Told of each message a robot receives, as it arrives. */
	public interface RobotListener {
		void onReceived(int communicationId, DeviceMessage message, byte[] wireBytes);
	}

	private final Application application;
	private ApplicationMethodsStub applicationMethodsStub;
	private final Map<Integer, DeviceInformation> devices = new LinkedHashMap<Integer, DeviceInformation>();
	private final List<DeviceMessage> received = new ArrayList<DeviceMessage>();
	private RobotListener robotListener;

	private LauncherStandIn(Application application) {
		this.application = application;
	}

	/** Makes the launcher's service action bind to a new stand-in in this application. */
	public static LauncherStandIn bindTo(Application application) {
		LauncherStandIn launcher = new LauncherStandIn(application);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION), COMPONENT, launcher);
		return launcher;
	}

	public void setRobotListener(RobotListener robotListener) {
		this.robotListener = robotListener;
	}

	/** A robot (identifier "Benjamin" or "MagicWand") comes up with the given communication id. */
	public void connectDevice(String identifier, String name, int communicationId) throws Exception {
		DeviceInformation information = new DeviceInformation(identifier, name, communicationId);
		devices.put(communicationId, information);
		applicationMethodsStub.onDeviceConnected(throughParcel(information, DeviceInformation.CREATOR));
	}

	public void disconnectDevice(int communicationId) throws Exception {
		DeviceInformation information = devices.remove(communicationId);
		if (information == null) {
			information = new DeviceInformation("", "", communicationId);
		}
		applicationMethodsStub.onDeviceDisconnected(throughParcel(information, DeviceInformation.CREATOR));
	}

	/** A report from the device with this communication id reaches the app. */
	public void deliver(int communicationId, DeviceMessage message) throws Exception {
		message.setSourceId(communicationId);
		applicationMethodsStub.sendDeviceMessage(throughParcel(message, DeviceMessage.CREATOR));
	}

	/** The launcher goes away: the app's connection to it is lost. */
	public void goAway() {
		for (ServiceConnection connection : shadowOf(application).getBoundServiceConnections()) {
			connection.onServiceDisconnected(COMPONENT);
		}
	}

	/** Every message the robot with this communication id received, oldest first. */
	public synchronized List<DeviceMessage> received(int communicationId) {
		List<DeviceMessage> messages = new ArrayList<DeviceMessage>();
		for (DeviceMessage message : received) {
			if (message.getDestinationId() == communicationId) {
				messages.add(message);
			}
		}
		return messages;
	}

	/** The messages of one class that the robot with this communication id received. */
	public <T extends DeviceMessage> List<T> received(int communicationId, Class<T> type) {
		List<T> messages = new ArrayList<T>();
		for (DeviceMessage message : received(communicationId)) {
			if (type.isInstance(message)) {
				messages.add(type.cast(message));
			}
		}
		return messages;
	}

	public synchronized void clearReceived() {
		received.clear();
	}

	@Override
	public void setApplicationMethodsStub(ApplicationMethodsStub applicationMethodsStub) {
		this.applicationMethodsStub = applicationMethodsStub;
	}

	@Override
	public List<DeviceInformation> getConnectedDevices() {
		return new ArrayList<DeviceInformation>(devices.values());
	}

	@Override
	public void sendDeviceMessages(List<DeviceMessage> deviceMessages) {
		for (DeviceMessage message : deviceMessages) {
			byte[] wireBytes = message.encode();
			DeviceMessage asReceived;
			try {
				asReceived = MessageParser.parseMessage(wireBytes);
			} catch (Exception e) {
				throw new IllegalStateException("A robot could not read " + message.getDescription(), e);
			}
			synchronized (this) {
				received.add(asReceived);
			}
			if (robotListener != null) {
				robotListener.onReceived(asReceived.getDestinationId(), asReceived, wireBytes);
			}
		}
	}

	@Override
	public void disconnect() {
		applicationMethodsStub = null;
	}

	private static <T extends android.os.Parcelable> T throughParcel(T value, android.os.Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		try {
			value.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
