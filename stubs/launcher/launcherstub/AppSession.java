/*
 * Part of the joystick app's start on this machine (see AppStart): one Robolectric session of
 * MainActivity, driven by actions and joined to the launcher stand-in.
 */
package launcherstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evvania.attijoystick.MainActivity;
import com.evvania.attijoystick.R;
import com.obbenex.smartrobot.deviceproduct.magicwand.MagicWandModuleType;
import com.obbenex.smartrobot.sdk.ContextHolder;
import com.obbenex.smartrobot.sdk.device.DeviceModuleData;
import com.obbenex.smartrobot.sdk.message.DeviceMessage;
import com.obbenex.smartrobot.sdk.message.SensorReplyMessage;
import com.obbenex.smartrobot.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppSession {
	static final String ACTIONS_FILE = "app.actions";
	private static final int WAIT_STEP_MS = 10;

	private final PrintStream out = System.out;
	private MainActivity activity;
	private LauncherStandIn launcher;
	private int wandId = -1;
	private int logsShown = 0;

	@Test
	public void run() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		ContextHolder.setGlobalContext(application);
		launcher = LauncherStandIn.bindTo(application);
		launcher.setRobotListener(new LauncherStandIn.RobotListener() {
			@Override
			public void onReceived(int communicationId, DeviceMessage message, byte[] wireBytes) {
				int payloadStart = DeviceMessage.LENGTH_OF_HEADER + DeviceMessage.LENGTH_OF_MESSAGE_ID;
				byte[] payload = new byte[Math.max(0, wireBytes.length - payloadStart)];
				System.arraycopy(wireBytes, Math.min(payloadStart, wireBytes.length), payload, 0, payload.length);
				out.println("robot " + communicationId + " <- " + message.getDescription()
						+ " payload [" + CommonUtil.byteArrayToHex(payload) + "]");
			}
		});
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		out.println("app started: " + activity.getClass().getName());

		String file = System.getProperty(ACTIONS_FILE);
		BufferedReader reader = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			try {
				act(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
			} catch (Exception e) {
				out.println("! " + e);
			}
			idle();
		}
	}

	private void act(String action, String rest) throws Exception {
		String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (action) {
		case "connect":
			int id = Integer.parseInt(words[1]);
			launcher.connectDevice(words[0], words[0] + "-" + id, id);
			if (words[0].equals("MagicWand")) {
				wandId = id;
			}
			break;
		case "disconnect":
			launcher.disconnectDevice(Integer.parseInt(words[0]));
			break;
		case "tap":
			View view = activity.findViewById(activity.getResources().getIdentifier(rest, "id", activity.getPackageName()));
			if (view == null) {
				throw new IllegalArgumentException("no view '" + rest + "'");
			}
			view.performClick();
			break;
		case "type":
			((EditText) activity.findViewById(R.id.tts_textbox)).setText(rest);
			break;
		case "touch":
			touch(words[0], Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			break;
		case "wand":
			byte[] axes = new byte[6];
			for (int axis = 0; axis < 3; axis++) {
				int value = Integer.parseInt(words[axis]);
				axes[axis * 2] = (byte) (value >> 8);
				axes[axis * 2 + 1] = (byte) value;
			}
			SensorReplyMessage report = new SensorReplyMessage();
			report.setPacketDatas(new DeviceModuleData[] {
					new DeviceModuleData(MagicWandModuleType.ACCELEROMETER_DATA.getModuleId(), axes) });
			launcher.deliver(wandId, report);
			break;
		case "wait":
			waitFor(Long.parseLong(words[0]));
			break;
		case "back":
			out.println("back: the app ends");
			out.flush();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		default:
			throw new IllegalArgumentException("unknown action '" + action + "'");
		}
	}

	private void touch(String phase, float x, float y) {
		int motion = phase.equals("down") ? MotionEvent.ACTION_DOWN
				: phase.equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
		View pad = activity.findViewById(R.id.joyPadLayout);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, motion, x, y, 0);
		pad.dispatchTouchEvent(event);
		event.recycle();
		View stick = activity.findViewById(R.id.joyStick);
		out.println("stick at (" + stick.getX() + ", " + stick.getY() + ") in a " + pad.getWidth() + "x" + pad.getHeight() + " pad");
	}

	/** Timers run in real time and post to the main looper, which runs what is due meanwhile. */
	private void waitFor(long milliseconds) throws InterruptedException {
		for (long waited = 0; waited < milliseconds; waited += WAIT_STEP_MS) {
			Thread.sleep(WAIT_STEP_MS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WAIT_STEP_MS));
			showLogs();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		showLogs();
	}

	private void showLogs() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsShown < logs.size(); logsShown++) {
			ShadowLog.LogItem item = logs.get(logsShown);
			if (item.type >= Log.WARN) {
				out.println("log " + (item.type == Log.WARN ? "W" : "E") + "/" + item.tag + ": " + item.msg
						+ (item.throwable != null ? " (" + item.throwable + ")" : ""));
			}
		}
	}
}
