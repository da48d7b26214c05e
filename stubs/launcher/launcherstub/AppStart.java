/*
 * The start of the joystick app on this machine: Android is Robolectric, the launcher and the
 * robots are LauncherStandIn. AppStart runs AppSession under Robolectric's runner; AppSession
 * creates and resumes MainActivity with the stand-in bound, then reads actions, one a line, from
 * standard input or from the file named as the first argument:
 *   connect Benjamin|MagicWand <id>, disconnect <id>, tap <view id name>, type <text>,
 *   touch down|move|up <x> <y>, wand <x> <y> <z>, wait <ms>, back
 * It prints each message a robot receives (description and payload bytes) as it arrives, and what
 * the app logs at warning level and above.
 */
package launcherstub;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppStart {
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty(AppSession.ACTIONS_FILE, args[0]);
		}
		Result result = new JUnitCore().run(AppSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
