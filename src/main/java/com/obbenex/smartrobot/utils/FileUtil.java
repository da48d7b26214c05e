package com.obbenex.smartrobot.utils;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.obbenex.smartrobot.sdk.ContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
	private static final String LOG_TAG = FileUtil.class.getSimpleName();

	/**
	 * sdcard path정보를 얻는다.
	 *
	 * @return
	 */
	public static String getsdcardPath() {
		// The path ends with "/", so callers append file names directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartRobotGestureRecognizer/";
	}

	/**
	 * 입력한 byte정보를 sdcard에 write한다.
	 *
	 * @param pFile
	 *            장치의 경로를 포함한 파일명
	 * @param pValue
	 *            파일에 쓸 값 정보
	 * @return 정상적으로 파일을 기록했다면 true를 반환한다.
	 */
	public static boolean writeFileIO(String pFile, byte[] pValue) {
		Log.d(LOG_TAG, "FILE IO write : " + pFile);
		File file = new File(pFile);
		try {
			// getParent() of a bare relative name is null. Resolving to the absolute path first
			// gives a parent directory.
			File parentFile = new File(file.getAbsoluteFile().getParent());
			if (!parentFile.exists())
				parentFile.mkdirs();
			if (!file.exists())
				file.createNewFile();
			// This replaces the whole file. Any exception is logged and returns false.
			// The stream is closed also when the write fails.
			try (FileOutputStream fileOut = new FileOutputStream(file)) {
				fileOut.write(pValue);
			}
			return true;
		} catch (Exception ex) {
			Log.e(LOG_TAG, "FileOutputStream error : ", ex);
		}
		return false;
	}

	/**
	 * 연속 데이터 쓰기
	 *
	 * @param pFile
	 *            장치의 경로를 포함한 파일명
	 * @param pValue
	 *            파일에 쓸 값 정보
	 */
	public static void writeContinuous(String pFile, String pValue) {

		// The whole file is read and rewritten each time. Because readFile ends every line with
		// "\n", an old "a" plus "b" gives "a\nb".
		String olddata = readFile(pFile);
		String newdata = olddata + pValue;
		writeFileIO(pFile, newdata.getBytes());
	}

	/**
	 * 지정한 파일명의 정보를 읽어서 반환한다.
	 *
	 * @param pFile
	 *            장치의 경로를 포함한 파일명
	 * @return
	 */
	public static String readFile(String pFile) {
		String result = "";
		Log.d(LOG_TAG, "FILE IO read : " + pFile);

		FileInputStream fis;
		BufferedReader bufferReader;
		File fileChk = new File(pFile);
		// An absent file is created empty, with its directories, so reading it returns "" and
		// leaves an empty file behind.
		if (!fileChk.exists()) {
			File parentDir = fileChk.getParentFile();
			if (parentDir != null && !parentDir.exists())
				parentDir.mkdirs();

			writeFileIO(pFile, "".getBytes());
		}
		try {
			File file = new File(pFile);
			fis = new FileInputStream(file);
			if (fis != null) {
				bufferReader = new BufferedReader(new InputStreamReader(fis));
				StringBuffer buf = new StringBuffer();
				String line;
				// readLine drops line terminators and each line is re-added with "\n". So "\r\n"
				// becomes "\n", and a last line without a newline gains one.
				try {
					while ((line = bufferReader.readLine()) != null) {
						buf.append(line + "\n");
					}
				} finally {
					fis.close();
				}
				result = buf.toString();
			}
			Log.d(LOG_TAG, "file read result : " + result);
		} catch (Exception e) {
			Log.e(LOG_TAG, "File Read Error!!" + e.toString());
		}
		return result;
	}

	/**
	 * 디렉토리 정보를 삭제한다.
	 *
	 * @param path
	 *            디렉토리 경로
	 */
	public static void clearDir(String path) {
		// path must be an existing directory, or listFiles() returns null. Children are deleted
		// depth-first because File.delete() cannot remove a non-empty directory.
		File dir = new File(path);
		File[] children = dir.listFiles();
		int count = children.length;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (children[i].isFile()) {
					children[i].delete();
				} else {
					clearDir(children[i].getAbsolutePath());
				}
			}
		}
		dir.delete();
	}

	/**
	 * 응용프로그램 인스톨 경로의 파일을 읽는다.
	 *
	 * @param path
	 *            assets 경로 정보
	 * @return 읽은 파일의 내용을 반환한다.
	 */
	public static String readApplicationFile(String path) {
		String result = "";
		// This requires the global context to be set in ContextHolder.
		AssetManager am = ContextHolder.getGlobalContext().getAssets();
		try {
			InputStream is = am.open(path);
			if (is != null) {
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buf = new StringBuffer();
				String line;
				try {
					while ((line = bufferReader.readLine()) != null) {
						buf.append(line + "\n");
					}
				} finally {
					is.close();
				}
				result = buf.toString();
			}
			Log.d(LOG_TAG, "App file read result : " + result);
		} catch (Exception e) {
			Log.e(LOG_TAG, "App File Read Error!!" + e.toString());
		}
		return result;
	}

	// ====================================================================
	/**
	 * 응용프로그램 asset폴더내의 디렉토리/파일명 정보 리스트를 읽어온다
	 *
	 * @param path
	 *            assets 경로 정보
	 * @return 하위 디렉토리/파일명 정보 리스트
	 */
	public static String[] readAssetsList(String path) {
		AssetManager am = ContextHolder.getGlobalContext().getAssets();
		String[] names = null;
		try {
			// Returns null if listing throws, so callers must check for null.
			names = am.list(path);
		} catch (Exception e) {
			Log.e(LOG_TAG, "read assets list Error!!");
		}

		return names;
	}

	// ====================================================================
	/**
	 * 전체 파일 정보를 읽어온다.
	 *
	 * @param path
	 *            경로 정보
	 * @return 해당 경로상의 파일 정보
	 */
	public static String readFileList(String path) {
		File dir = new File(path);
		// Lists only regular files one level deep, as canonical paths, each followed by "\n". path
		// must be an existing directory.
		File[] list = dir.listFiles();
		String ret = "";
		for (int i = 0; i < list.length; i++) {
			File listfile = list[i];
			if (listfile.isFile()) {
				try {
					ret += listfile.getCanonicalPath() + "\n";
				} catch (Exception e) {
					Log.e(LOG_TAG, "file list read error !!");
				}
			}
		}

		return ret;
	}
}
