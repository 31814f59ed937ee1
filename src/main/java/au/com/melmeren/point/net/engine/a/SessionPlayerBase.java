/*
 * Base for replaying a recorded session file from the bluetest folder in external storage.
 * replayFile reads the file line by line, skips the first line as a header and hands every other
 * line to the subclass's onLine. A missing folder returns silently; a missing file is only logged,
 * so nothing is replayed.
 */
package au.com.melmeren.point.net.engine.a;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

abstract class SessionPlayerBase {
	
	public static String logTag = "SessionPlayer";
	
	
	protected static boolean hasSessionFile(String fileName) {
		File sdCard = new File (Environment.getExternalStorageDirectory().getPath() + "/bluetest") ;
		if (sdCard.exists()) {
			File file = new File(sdCard, fileName);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}
	
	
	
	protected void replayFile(String fileName) {
		
		File sdCard = new File (Environment.getExternalStorageDirectory().getPath() + "/bluetest") ;
		if (!sdCard.exists()) {
			return;
		}
		
		File file = new File(sdCard, fileName);
		try {
			Scanner scanner = new Scanner(file);

			boolean first = true;

			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();

				if (first) {
					first = false; // skip first line
				} else {
					onLine(line);
				}
			}

			scanner.close();

		} catch (FileNotFoundException e) {
			Log.e(logTag, e.toString());
		}
	}
	
	protected abstract void onLine(String line);

}
