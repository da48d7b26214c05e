package com.obbenex.smartrobot.sdk.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.obbenex.smartrobot.SmartRobotConstants;
import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.device.DeviceInformation;
import com.obbenex.smartrobot.sdk.ipc.ApplicationMethodsStub;
import com.obbenex.smartrobot.sdk.ipc.LauncherMethodsStub;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class provides functionality to connect and disconnect with launcher.
 * Only a single instance exists and it is used through the static methods.
 * 
 */
public final class LauncherConnector {
	/**
	 * Connector state is kept in one static instance, and callers go through the static methods.
	 */
	private static final String LOG_TAG = LauncherConnector.class.getSimpleName();
	
	
	/**
	 * Singleton instance.
	 */
	private static final LauncherConnector instance = new LauncherConnector();
	
	/**
	 * The communication ID and connected Device instance mapping table.
	 * The communication ID is used to recognize the Device.
	 */
	private static SparseArray<Device> connectedDevices = new SparseArray<Device>();
	
	/**
	 * Handlers
	 */
	private List<LauncherEventHandler> handlers = new ArrayList<LauncherEventHandler>();
	
	/**
	 * If this is true, launcher is connected.
	 */
	private boolean isConnected = false;	

	/**
	 * The remote method stub to access launcher.
	 */
	private LauncherMethodsStub launcherMethodsStub = null;
	
	
	/**
	 * Returns true if the launcher is connected.
	 * @return true if the launcher is connected, false otherwise.
	 */
	public static boolean isConnected() {
		return instance.isConnected;
	}
	
	/**
	 * Returns a connected device with the given communication ID.
	 * The communication ID is used to recognize the Device.
	 * @param communicationId the communication ID of the device.
	 * @return the connected device with the given communication ID if it is
	 * found, null otherwise.
	 */
	static Device getConnectedDeviceWithCommunicationId(int communicationId) {
		synchronized (connectedDevices) {
			return connectedDevices.get(communicationId);
		}
	}
	
	
	/* ******************************************************
	 *       Connection managing methods
	 * ******************************************************
	 */
	
	/**
	 * Connects to launcher. This initiates asynchronous connection process.
	 * 
	 * @see {@link #connect(LauncherEventHandler)}
	 */
	public static void connect() {
		Log.d(LOG_TAG, "connect()");
		
		// Reconnecting first tears down the old binding, and that also clears every registered
		// handler.
		if (instance.isConnected) {
			disconnect();
		}
		// The receiver calls connect() again whenever the launcher service action is broadcast while
		// not connected, so the app rebinds when the launcher comes up later.
		instance.registerBroadcastReceiver();
		instance.initiateLauncherConnection();
	}
	
	/**
	 * Connects to launcher and adds the given handler to receive
	 * LauncherEvent of this connector.
	 * This initiates asynchronous connection process.
	 * 
	 * @param handler the handler for handling LauncherEvent.
	 * @see {@link #connect()}
	 */
	public static void connect(LauncherEventHandler handler) {
		// The order matters: connect() may call disconnect(), which clears all handlers, so the
		// handler is added only afterwards.
		connect();
		addHandler(handler);
	}
	
	/**
	 * Adds the given handler to handle LauncherEvent raised by this connector.
	 * 
	 * @param handler the handler to add
	 */
	public static void addHandler(LauncherEventHandler handler) {
		Log.d(LOG_TAG, "addHandler() handler=" + handler);
		
		// Holding the handlers lock pairs with onServiceConnected, which sets isConnected under
		// the same lock. A new handler either sees the flag here and gets the replayed event, or
		// is already in the list when the live event is sent, so it never gets both or neither.
		synchronized (instance.handlers) {
			if (!instance.handlers.contains(handler)) {
				instance.handlers.add(handler);
				
				if (instance.isConnected) {
					// arg1 = 1 marks a replayed state, which the handler reports as
					// onLauncherConnected(true) or onDeviceConnected(device, true).
					handler.obtainMessage(LauncherEvent.LAUNCHER_CONNECTED.value, 1, 0).
									sendToTarget();
				}
				
				synchronized (connectedDevices) {
					for (int i=0; i<connectedDevices.size(); ++i) {
						Device device = connectedDevices.valueAt(i);
						handler.obtainMessage(LauncherEvent.DEVICE_CONNECTED.value, 1, 0, device).
										sendToTarget();
					}
				}
			}
		}
	}
	
	/**
	 * Removes the given handler so the handler cannot receive any more
	 * LauncherEvent from this connector.
	 *  
	 * @param handler the handler to remove.
	 */
	public static void removeHandler(LauncherEventHandler handler) {
		Log.d(LOG_TAG, "removeHandler() handler=" + handler);
		
		synchronized (instance.handlers) {
			instance.handlers.remove(handler);
		}
	}
	
	/**
	 * Disconnects from launcher.
	 * Disconnection happens only when the connection is already established.
	 * 
	 * @see {@link #connect()}
	 */
	public static void disconnect() {
		
		synchronized (instance) {
			// Handlers are cleared even when no connection exists. Because of this, the disconnect
			// notification below reaches no handler and only empties connectedDevices.
			synchronized (instance.handlers) {
				instance.handlers.clear();
			}
			
			if (instance.isConnected) {
				Log.v(LOG_TAG, "disconnect() Disconnecting from launcher...");
				try {
					instance.launcherMethodsStub.disconnect();
				} catch (RemoteException e) {
					Log.e(LOG_TAG, "", e);
				}
				
				try {
					ContextHolder.getGlobalContext().unbindService(instance.serviceConnection);
					Logger.d(LOG_TAG, "disconnect() Unbind the launcher service.");
					// An explicit unbindService() does not trigger onServiceDisconnected, so the
					// state is reset here by hand.
					instance.processAfterLauncherServiceDisconnected();
				} catch (Exception e) {
					Log.e(LOG_TAG, "", e);
				}
				
				instance.unregisterBroadcastReceiver();
			} else {
				// connect() may have left a binding waiting for the launcher to start, and its
				// receiver; both are released. Without an earlier connect() there is neither.
				try {
					ContextHolder.getGlobalContext().unbindService(instance.serviceConnection);
					instance.unregisterBroadcastReceiver();
				} catch (IllegalArgumentException notConnecting) {
					Logger.d(LOG_TAG, "disconnect() No connection was being made.");
				}
			}
		}
	}
	
	/**
	 * Send a DeviceMessage to the device via the launcher.
	 * 
	 * @param deviceMessage the DeviceMessage to send
	 * @see {@link DeviceMessage}
	 */
	public static void sendDeviceMessage(DeviceMessage deviceMessage) {
		List<DeviceMessage> deviceMessages = new ArrayList<DeviceMessage>();
		deviceMessages.add(deviceMessage);
		sendDeviceMessages(deviceMessages);
	}

	/**
	 * Send DeviceMessages to the device via the launcher in a single call.
	 * 
	 * @param deviceMessages the DeviceMessages to send
	 * @see {@link DeviceMessage}
	 */
	public static void sendDeviceMessages(List<DeviceMessage> deviceMessages) {		
		// If the launcher is not connected, the messages are dropped after this log line.
		if (!instance.isConnected) {
			Log.e(LOG_TAG, "Launcher is not connected! Cannot send device messages!");
			return;
		}
		
		try {
			String log = "sendDeviceMessages() Message delivery "
					+ "to device is requested from application. Number of messages=" 
					+ deviceMessages.size();
			
			for (DeviceMessage message : deviceMessages) {
				log += ", " + message.getDescription();
			}
			Log.d(LOG_TAG, log);
			
			// All messages go to the launcher in one remote call.
			instance.launcherMethodsStub.sendDeviceMessages(deviceMessages);
		} 
		catch (RemoteException e) {
			Log.e(LOG_TAG, "", e);
		}		
	}
	
	
	/* ******************************************************
	 *       Internal helper methods
	 * ******************************************************
	 */
	
	/**
	 * Try to create a device instance with existing classes in the SDK.
	 * And the created device instance is initialized with the given device
	 * information.
	 * This method can return null if the Device instance is failed to be
	 * created.
	 * 
	 * @param deviceInformation the information about the device, {@see {@link DeviceInformation}}
	 * @return the device instance created with the given information or null if
	 * it is failed to be created
	 */
	@SuppressWarnings("unchecked")
	private static Device createDeviceInstanceFromDeviceInformation(DeviceInformation deviceInformation) {
		// Create an instance of the device
		Class<Device> deviceClass = null;
		String identifier = deviceInformation.getIdentifier();
		// For example, identifier "Foo" gives "com.obbenex.smartrobot.deviceproduct.foo.Foo".
		// Locale.US keeps the lowercase package name the same on every device locale.
		String deviceClassPath = 
				SmartRobotConstants.DEVICE_PACKAGE_PREFIX + 
				identifier.toLowerCase(Locale.US) + "." + identifier;
		Device deviceInstance = null;
		try {
			deviceClass = (Class<Device>)Class.forName(deviceClassPath);
			// This needs a public no-argument constructor. Any failure to load or construct the
			// class returns null, and the device is ignored.
			deviceInstance = deviceClass.newInstance();
		} catch (Exception e) {
			Logger.e(LOG_TAG, "", e);
			return null;
		}
		deviceInstance.setName(deviceInformation.getName());
		deviceInstance.setCommunicationId(deviceInformation.getCommunicationId());
		
		return deviceInstance;
	}
	
	
	/* ******************************************************
	 *       Private methods
	 * ******************************************************
	 */
	
	/**
	 * Cannot be initialized by outsider.
	 */
	private LauncherConnector() {		
	}
	
	/**
	 * Binds the service of launcher.
	 * 
	 * @return true if bindService() is succeed, false otherwise.
	 */
	private boolean initiateLauncherConnection() {
		// The application context keeps the binding independent of any activity's lifetime.
		Context context = ContextHolder.getGlobalContext().getApplicationContext();
		Intent intent = new Intent(SmartRobotConstants.LAUNCHER_SERVICE_ACTION);
		// Flag 0 omits BIND_AUTO_CREATE, so the connection only completes once the launcher's
		// service is running. Later starts are picked up through the broadcast receiver.
		boolean result = context.bindService(intent, serviceConnection, 0);
		if (!result) {
			Log.e(LOG_TAG, "initializeLauncherConnection() Failed to bind launcher service! "
					+ "bindService() returned false!");
		}
		
		return result;
	}
	
	/**
	 * The ServiceConnection to launcher service.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			Log.v(LOG_TAG, "onServiceConnected() Launcher service is connected.");
			
			launcherMethodsStub = LauncherMethodsStub.Stub.asInterface(binder);			
			try {
				// The application stub is given to the launcher before isConnected is set, so
				// callbacks can arrive once handlers see the connection.
				launcherMethodsStub.setApplicationMethodsStub(applicationMethodsStub);
				Log.d(LOG_TAG, "onServiceConnected() Application's methods stub is "
						+ "set to launcher.");
				
				synchronized (handlers) {
					instance.isConnected = true;
					for (LauncherEventHandler handler : handlers) {
						// arg1 defaults to 0 here, so handlers get onLauncherConnected(false) for
						// a live connection.
						handler.obtainMessage(LauncherEvent.LAUNCHER_CONNECTED.value).
										sendToTarget();
					}
				}
				
				List<DeviceInformation> deviceInformationList = 
						launcherMethodsStub.getConnectedDevices();
				// Devices already attached to the launcher go through the same path as live
				// connections, so handlers get DEVICE_CONNECTED with arg1 = 0 for each.
				for (DeviceInformation deviceInformation : deviceInformationList) {
					applicationMethodsStub.onDeviceConnected(deviceInformation);
				}
			} catch (RemoteException e) {
				Log.e(LOG_TAG, "onServiceConnected() Failed to initialize RPC "
						+ "with launcher!", e);
			}			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(LOG_TAG, "onServiceDisconnected() Launcher service is disconnected.");
			processAfterLauncherServiceDisconnected();
		}
	};
	
	/**
	 * Called when launcher is disconnected or the launcher service is
	 * unbound.
	 */
	private void processAfterLauncherServiceDisconnected() {
		// Reached from both onServiceDisconnected and an explicit disconnect().
		instance.isConnected = false;
		launcherMethodsStub = null;
		
		notifyDisconnected();
	}
	
	/**
	 * Notifies disconnected event to the handlers along with the devices
	 * that were connected.
	 */
	private void notifyDisconnected() {
		synchronized (handlers) {
			// The devices are copied out before the table is cleared, so handlers can still report
			// each one as disconnected. All handlers share this one list.
			List<Device> disconnectedDeviceList = new ArrayList<Device>();
			synchronized (connectedDevices) {
				for (int i=0; i<connectedDevices.size(); ++i) {
					disconnectedDeviceList.add(connectedDevices.valueAt(i));
				}
				connectedDevices.clear();
			}
			for (LauncherEventHandler handler : handlers) {
				handler.obtainMessage(LauncherEvent.LAUNCHER_DISCONNECTED.value, 
								disconnectedDeviceList).sendToTarget();
			}
		}
	}
	
	/**
	 * Reconnects when the launcher service action is broadcast.
	 */
	private BroadcastReceiver launcherBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(LOG_TAG, "launcherBroadcastReceiver.onReceive()");
			// A connected app keeps its binding and handlers.
			if (!isConnected()) {
				LauncherConnector.connect();
			}
		}
	};
	
	/**
	 * Method stub for the launcher to call into this application.
	 */
	private final ApplicationMethodsStub.Stub applicationMethodsStub = 
			new ApplicationMethodsStub.Stub() {

		@Override
		public void sendDeviceMessage(DeviceMessage deviceMessage)
				throws RemoteException {
			try {
				synchronized (handlers) {
					// Only the first handler gets device messages, because handling one calls
					// Device.handleDeviceMessage. With no handlers, the message is dropped.
					if (handlers.size() != 0) {
						LauncherEventHandler handler = handlers.get(0);
						handler.obtainMessage(LauncherEvent.MESSAGE_ARRIVED_FROM_DEVICE.value,
								deviceMessage).sendToTarget();
					}
				}
			}
			catch (Exception e) {
				Log.e(LOG_TAG, "sendDeviceMessage()", e);
			}
		}
		
		@Override
		public void onDeviceConnected(DeviceInformation connectedDeviceInformation)
				throws RemoteException {

			try {
				if (connectedDeviceInformation == null) {
					Log.e(LOG_TAG, "onDeviceConnected() The connected device is null!");
					return;
				}

				Log.d(LOG_TAG, 
						"onDeviceConnected() "
						+ "identifier=" + connectedDeviceInformation.getIdentifier() 
						+ ", name=" + connectedDeviceInformation.getName()
						+ ", communicationId=" + connectedDeviceInformation.getCommunicationId());
				
				Device connectedDevice = createDeviceInstanceFromDeviceInformation(
						connectedDeviceInformation);
				if (connectedDevice == null) {
					Log.e(LOG_TAG, 
							"onDeviceConnected() Failed to create Device instance from given information! "
							+ "identifier=" + connectedDeviceInformation.getIdentifier());
					return;
				}
				synchronized (connectedDevices) {
					// A device reported again with the same communication ID replaces the earlier
					// instance.
					connectedDevices.put(
							connectedDeviceInformation.getCommunicationId(), 
							connectedDevice);	
				}
				
				synchronized (handlers) {
					for (LauncherEventHandler handler : handlers) {
						handler.obtainMessage(LauncherEvent.DEVICE_CONNECTED.value, 
								connectedDevice).sendToTarget();	
					}
				}
				
			} 
			catch (Exception e) {
				Log.e(LOG_TAG, "onDeviceConnected()", e);
			}
		}

		@Override
		public void onDeviceDisconnected(DeviceInformation disconnectedDeviceInformation)
				throws RemoteException {

			try {
				if (disconnectedDeviceInformation == null) {
					Log.e(LOG_TAG, "onDeviceDisconnected() The disconnected device is null!");
					return;
				}
				else {
					Log.d(LOG_TAG, 
							"onDeviceDisconnected() "
							+ "identifier=" + disconnectedDeviceInformation.getIdentifier() 
							+ ", name=" + disconnectedDeviceInformation.getName()
							+ ", communicationId=" + disconnectedDeviceInformation.getCommunicationId());
				}
				
				int communicationId = disconnectedDeviceInformation.getCommunicationId();
				Device disconnectedDevice;
				synchronized (connectedDevices) {
					// This is null for an unknown ID, and handlers then receive DEVICE_DISCONNECTED
					// with a null device.
					disconnectedDevice = connectedDevices.get(communicationId);
					connectedDevices.remove(communicationId);
				}
				
				synchronized (handlers) {
					for (LauncherEventHandler handler : handlers) {
						handler.obtainMessage(LauncherEvent.DEVICE_DISCONNECTED.value, 
								disconnectedDevice).sendToTarget();
					}
				}
			}
			catch (Exception e) {
				Log.e(LOG_TAG, "onDeviceDisconnected()", e);
			}
		}		
	};
	
	/**
	 * Register broadcast receiver.
	 */
	private void registerBroadcastReceiver() {
		ContextHolder.getGlobalContext().registerReceiver(launcherBroadcastReceiver,
                new IntentFilter(SmartRobotConstants.LAUNCHER_STARTUP_ACTION));
	}
	
	/**
	 * Unregister broadcast receiver.
	 */
	private void unregisterBroadcastReceiver() {
		// Called from disconnect(), matching the registration made in connect().
		ContextHolder.getGlobalContext().unregisterReceiver(launcherBroadcastReceiver);
	}
}
