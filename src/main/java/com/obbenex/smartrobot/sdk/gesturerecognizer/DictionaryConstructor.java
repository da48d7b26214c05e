/*
 * Writes a gesture template to a name.data file in the given folder, with accelerometer text first
 * and then gyro text.
 */
package com.obbenex.smartrobot.sdk.gesturerecognizer;

import com.obbenex.smartrobot.utils.FileUtil;

public class DictionaryConstructor {

	public static void generateTemplateFile(String dataPath, String fileName,
			String accStr, String gyrStr) {
		FileUtil.writeFileIO(dataPath + "/" + fileName + ".data", (accStr + "\n" + gyrStr + "").getBytes());

	}
	

}
