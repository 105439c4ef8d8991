/*
 * Singleton that runs logcat as a child process on a background thread and appends each line to a
 * file named by start time. start first stops any running dump, so this manager has at most one
 * LogDumper writing. stop ends the process and lets the thread finish.
 */
package net.eldazo.sahara.heart.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Copies this app's logcat output into a file in the given folder until stop is called.
public class LogcatFileManager {

	private static LogcatFileManager instance;
	private LogDumper logDumper;

	public static LogcatFileManager getInstance() {
		if (null == instance) {
			instance = new LogcatFileManager();
		}
		return instance;
	}

	public void start(String dirPath) {
		// Stopping first means a second start switches to a new file rather than leaving two
		// dumpers running.
		stop();
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Named by start time to the second, so two starts within the same second share one file,
		// which is opened for append.
		String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()) + ".log";
		logDumper = new LogDumper(new File(dir, name));
		logDumper.start();
	}

	public void stop() {
		if (logDumper != null) {
			logDumper.stopLogs();
			logDumper = null;
		}
	}

	private static class LogDumper extends Thread {

		private final File file;
		private Process process;
		/**
		 * volatile, so the flag cleared by stopLogs on the caller's thread is seen by the reading
		 * loop.
		 */
		private volatile boolean running = true;

		LogDumper(File file) {
			this.file = file;
		}

		void stopLogs() {
			running = false;
			// process is still null if stopLogs runs before run has started logcat. In that case
			// only the flag stops the loop.
			if (process != null) {
				// Destroying the process closes its output, which unblocks a readLine waiting for
				// the next line. The flag alone is checked only after a line arrives.
				process.destroy();
			}
		}

		@Override
		public void run() {
			FileOutputStream out = null;
			try {
				// Since Android 4.1 an app's logcat shows only its own lines.
				process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				out = new FileOutputStream(file, true);
				String line;
				// Ends when stopped or when logcat's output reaches end of stream.
				while (running && (line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Also destroyed here, so logcat does not outlive the thread when the loop ends on
				// its own or on an IOException.
				if (process != null) {
					process.destroy();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
