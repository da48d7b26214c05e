package com.obbenex.smartrobot.sdk.launcher;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obbenex.smartrobot.sdk.device.Device;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.utils.Logger;

import java.util.List;

/**
 * The handler for LauncherEvent.
 * 
 */
public abstract class LauncherEventHandler extends Handler {
	private static final String LOG_TAG = LauncherEventHandler.class.getSimpleName();
	
	
	/**
	 * If you want to handle the event of launcher, please override
	 * the methods of this class instead of handleMessage().
	 */
	@Override
	public final void handleMessage(Message msg) {
		// An unknown code gives null here. The switch then throws, and the catch below logs the
		// failure.
		LauncherEvent event = LauncherEvent.getEvent(msg.what);
		
		try {
			switch (event) {
			case LAUNCHER_CONNECTED:
				// Only the replay from addHandler sets arg1 = 1, so this is true only for a
				// handler added after the launcher was already connected.
				onLauncherConnected(msg.arg1 == 1);
				break;

			case LAUNCHER_DISCONNECTED: {
				@SuppressWarnings("unchecked")
				List<Device> disconnectedDeviceList = (List<Device>)msg.obj;
				// Every device connected when the launcher dropped is reported first, then
				// onLauncherDisconnected. One failing callback does not stop the rest.
				for (Device device : disconnectedDeviceList) {
					try {
						onDeviceDisconnected(device);
					} catch (Exception e) {
						Logger.e(LOG_TAG, "", e);
					}
				}
				onLauncherDisconnected();
			}				
				break;

			case DEVICE_CONNECTED: {
				Device device = (Device)msg.obj;
				onDeviceConnected(device, msg.arg1 == 1);
			}				
				break;

			case DEVICE_DISCONNECTED: {
				Device device = (Device)msg.obj;
				onDeviceDisconnected(device);
			}			
				break;

			case MESSAGE_ARRIVED_FROM_DEVICE: {
				DeviceMessage deviceMessage = (DeviceMessage)msg.obj;
				int sourceDeviceId = deviceMessage.getSourceId();
				// The device is looked up by the message's source ID in the connector's table.
				// Messages from IDs not in the table are logged and dropped.
				Device device = LauncherConnector.getConnectedDeviceWithCommunicationId(
						sourceDeviceId);
				if (device == null) {					
					Log.e(LOG_TAG, "handleMessage() Not existing device communication ID! "
							+ "communicationId=" + sourceDeviceId);
					break;
				}
				device.handleDeviceMessage(deviceMessage);
			}				
				break;

			default:
				break;
			}
		}
		catch (Exception e) {
			Logger.e(LOG_TAG, "handleMessage() Failed to handle " + event, e);
		}
	}
	
	/**
	 * Called when the launcher is connected.
	 * 
	 * @param previouslyConnected true if the launcher was already connected when
	 * this handler was added, false otherwise.
	 */
	public abstract void onLauncherConnected(boolean previouslyConnected);
	
	/**
	 * Called when the launcher is disconnected.
	 */
	public abstract void onLauncherDisconnected();
	
	/**
	 * Called when a device is connected.
	 * 
	 * @param device the connected device.
	 * @param previouslyConnected true if the device was already connected when this
	 * handler was added, false otherwise.
	 */
	public abstract void onDeviceConnected(Device device, boolean previouslyConnected);
	
	/**
	 * Called for each device that disconnects, including every device still connected when the
	 * launcher disconnects. The device may be null if the launcher reports an unknown
	 * communication ID.
	 */
	public abstract void onDeviceDisconnected(Device device);
}
