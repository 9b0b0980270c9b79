package info.lanmebex.deviceatlas.deviceinfo;

import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the CPU properties for the device.
 * 
 */
class CpuProperties {
	private static final String TAG = CpuProperties.class.getName();

	private static final String SYSTEM_CPU_PATH = "/sys/devices/system/cpu/";

	private static final String ARCH = "arch";
	private static final String CPU_INFO = "cpuInfo";
	private static final String CPU_MAX_FREQ_KHZ = "cpuMaxFreqKhz";
	private static final String CPU_MIN_FREQ_KHZ = "cpuMinFreqKhz";
	private static final String AVAILABLE_PROCESSORS = "availableProcessors";
	private static final String NUM_CORES = "numCores";
	private static final String NUM_EMPTY_CORES = "numEmptyCores";
	private static final String HISTORY = "history";
	private static final String CPU_NAME = "cpuName";
	private static final String STATES = "states";
	private static final String STATE_NAME = "stateName";
	private static final String STATE_TIME = "stateTime";
	private static final String STATE_USAGE = "stateUsage";

	private static JSONArray getHistory() throws JSONException {
		final JSONArray history = new JSONArray();

		// Only cpuN directories that have entries count. The number of entries here becomes
		// numCores.
		final File[] cores = getSystemCpuDirFiles();
		if (cores != null) {
			for (final File core : cores) {
				if (isValidCpuCoreDir(core)) {
					final JSONObject coreHistory = getHistoryItem(core);
					history.put(coreHistory);
				}
			}
		}

		return history;
	}

	private static JSONObject getHistoryItem(final File core) throws JSONException {
		final JSONObject cpuStates = new JSONObject();
		cpuStates.put(CPU_NAME, core.getName());
		cpuStates.put(STATES, getStates(core));
		return cpuStates;
	}
	
	private static int getNumEmptyCores() {
		int count = 0;
		
		final File[] cores = getSystemCpuDirFiles();
		if (cores != null) {
			for (final File core : cores) {
				if (isEmptyCpuCoreDir(core)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Gets the CPU properties.
	 * 
	 * @return The CPU properties
	 * @throws JSONException
	 */
	public static JSONObject getProperties() throws JSONException {
		final JSONObject cpuProps = new JSONObject();
		final JSONArray cpuStateHistory = getHistory();

		cpuProps.put(AVAILABLE_PROCESSORS, Runtime.getRuntime().availableProcessors());
		// numCores counts only non-empty cpuN directories. availableProcessors can differ when
		// cores are offline.
		cpuProps.put(NUM_CORES, cpuStateHistory.length());
		cpuProps.put(CPU_INFO, FileUtil.loadAsString("/proc/cpuinfo"));
		// The frequencies come from cpu0 alone and are read as raw text in kHz.
		cpuProps.put(CPU_MIN_FREQ_KHZ, FileUtil.loadFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
		cpuProps.put(CPU_MAX_FREQ_KHZ, FileUtil.loadFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
		cpuProps.put(ARCH, StrUtil.asString(System.getProperty("os.arch")));
		cpuProps.put(HISTORY, cpuStateHistory);
		// Each cpuN directory is either valid or empty, so numCores plus numEmptyCores gives the
		// total number of cpuN directories that could be listed.
		cpuProps.put(NUM_EMPTY_CORES, getNumEmptyCores());
		
		return cpuProps;
	}

	/**
	 * Gets the cpu states for the specified core.
	 * 
	 * @param core Provides the directory that contains the cpu states
	 * @return An array of the cpu states for the specified core
	 * @throws JSONException
	 */
	private static JSONArray getStates(final File core) throws JSONException {
		final JSONArray states = new JSONArray();
		final File coreCpuIdleDir = new File(core.getAbsolutePath() + "/cpuidle");
		final File[] stateDirs = coreCpuIdleDir.listFiles();
		if (stateDirs != null) {
			for (final File stateDir : stateDirs) {
				// Only entries named like state0 or state12 are taken. Other files under cpuidle
				// are ignored.
				if (Pattern.matches("state[0-9]+", stateDir.getName())) {
					states.put(getStateItem(stateDir));
				}
			}
		}
		return states;
	}

	/**
	 * Gets the state item for the specified CPU state directory.
	 * 
	 * @param coreStateDir The CPU state directory
	 * @return The state item for the specified CPU state directory
	 * @throws JSONException
	 */
	private static JSONObject getStateItem(final File coreStateDir) throws JSONException {
		final JSONObject item = new JSONObject();
		item.put(STATE_NAME, coreStateDir.getName());
		// time and usage are kept as the raw first line of each file and are not parsed.
		item.put(STATE_TIME, FileUtil.loadFirstLine(coreStateDir.getAbsolutePath() + "/time"));
		item.put(STATE_USAGE, FileUtil.loadFirstLine(coreStateDir.getAbsolutePath() + "/usage"));
		return item;
	}

	/**
	 * Gets an array of files that define the system cpu
	 * @return An array of files that define the system cpu
	 */
	private static File[] getSystemCpuDirFiles() {
		final File systemCpuDir = new File(SYSTEM_CPU_PATH);
		File[] cpuFiles = null;
		try {
			// The result is null when the directory is missing or cannot be read, and callers
			// treat that as having no cores.
			cpuFiles = systemCpuDir.listFiles();
		} catch (final SecurityException e) {
			Log.d(TAG, "Could not access dir " + systemCpuDir.toString());
		}
		return cpuFiles;
	}
	
	/**
	 * Detects if the specified CPU core directory is empty.
	 * 
	 * @param coreDir The directory to be evaluated
	 * @return True if the specified CPU core directory is empty
	 */
	private static boolean isEmptyCpuCoreDir(final File coreDir) {
		boolean isEmpty = false;
		if (isCpuCoreDir(coreDir))
		{
			final File[] files = coreDir.listFiles();
			// A directory that cannot be listed, giving null, counts as empty as well.
			if (files == null || files.length == 0) {
				isEmpty = true;
			}
		}
		return isEmpty;
	}

	/**
	 * Determines if the specified directory is a valid CPU core directory.
	 * 
	 * @param coreDir The directory to be evaluated
	 * @return True if the specified directory is a valid CPU core directory
	 */
	private static boolean isValidCpuCoreDir(final File coreDir) {
		boolean isDirValid = false;
		if (isCpuCoreDir(coreDir))
		{
			final File[] files = coreDir.listFiles();
			if (files != null && files.length > 0) {
				isDirValid = true;
			}
		}
		return isDirValid;
	}
	
	/**
	 * Determines if the directory is a CPU core directory.
	 * 
	 * @param dir The directory to be evaluated
	 * @return true if the directory is a CPU core directory
	 */
	private static boolean isCpuCoreDir(final File dir) {
		// The name must match in full, so cpu0 and cpu7 pass. cpufreq and cpuidle fail.
		return Pattern.matches("cpu[0-9]+", dir.getName());
	}
}
