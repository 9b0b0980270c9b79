package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for running commands.
 */
class CommandUtil {
	private static final String TAG = CommandUtil.class.getName();
	
	/**
	 * Executes a command and captures the output.
	 * 
	 * @param command The command to execute
	 * @return The command output
	 */
	public static List<String> getCommandOutput(final String command) {
		final List<String> output = new ArrayList<String>();

		Process process = null;
		try {
			// When exec fails, the method returns an empty list. That is the same result a command
			// with no output gives.
			process = Runtime.getRuntime().exec(command);
		} catch (final IOException e) {
			Log.d(TAG, "Could not execute command: " + command);
		}
		if (process != null) {
			BufferedReader reader = null;
			try {
				// Only stdout is read, and stderr is never consumed.
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					output.add(line);
				}
			} catch (final IOException e) {
				Log.d(TAG, e.toString());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (final IOException e) {
						// Do nothing
					}
				}
			}
			// Destroy runs only after stdout reaches EOF or a read fails.
			process.destroy();
		}
		return output;
	}
}
