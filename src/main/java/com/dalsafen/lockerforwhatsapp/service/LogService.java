/*
 * Runs a started service that copies this app's logcat output into daily files. Each start command
 * resolves the LFWLogs folder under the app's external files, stores it in the static logPath, and
 * starts a LogDumper thread unless one is still alive. The dumper runs logcat, keeps lines that
 * contain the process id, and appends each as a timestamped, version-stamped entry to the day's
 * main file. Lines that also come from standard output, standard error or a third marker are
 * copied into a _self file. Destroying the service clears the running flag and kills logcat, which
 * ends the thread's read loop.
 */
package com.dalsafen.lockerforwhatsapp.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;

import com.dalsafen.lockerforwhatsapp.R;

import app.locker.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogService extends Service {

	/**
	 * Point at the current day's files; the dumper reassigns both on every line it reads.
	 */
	public File logFile;
	public File selfLogFile;
	public LogDumper dumper = null;
	/**
	 * Set in onCreate, which runs before any start command, and passed to each dumper as its
	 * filter tag.
	 */
	public int processId;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH: mm: ss");
	/**
	 * Static, so it is shared by every instance; setLogPath always stores it with a trailing
	 * slash.
	 */
	public static String logPath;
	public String folderName = "LFWLogs";

	/**
	 * Checks the state of the dumper thread.
	 *
	 * @return true if a dumper exists and it is still running
	 */
	public boolean isDumperAlive() {
		if (dumper != null) {
			return dumper.isAlive();
		}
		return false;
	}

	/**
	 * get the logs directory
	 * 
	 * @return the full path of Folder "Logs"
	 */
	public final String getLogDirectory() {
		// Yields the external files folder "Log" plus LFWLogs, the folder onStartCommand hands to
		// startLogDumper.
		return getExternalFilesDir("Log").toString() + File.separator + folderName;
	}

	public final void setLogPath(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			try {
				// A failed mkdirs is only printed; the isDirectory check below is what rejects the
				// path.
				boolean flag = folder.mkdirs();
				System.out.print(flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("The folder path is Not a logcat Directory:" + path);
		}
		// For example "/x/LFWLogs" is stored as "/x/LFWLogs/", while a path already ending in a
		// slash is kept as is.
		logPath = (path.endsWith("/") ? path : path + "/");
		System.out.println("path logcat is=====" + logPath);
	}

	/**
	 * Starts a log dumper if none exists; otherwise keeps a running one and
	 * replaces one that has stopped.
	 */
	public void startLogDumper(String logpath) {

		System.out.println("in start method of log service=========");
		System.out.println("Log directory is=========" + logpath);
		try {
			// An invalid path throws here and is caught below, so no dumper is started or
			// replaced.
			setLogPath(logpath);
			if (dumper == null) {
				System.out.println("Log dumper is null==========");
				dumper = new LogDumper(String.valueOf(processId), logPath);
				dumper.start();
			} else {
				System.out.println("Log dumper is not null==========");
				System.out.println("Thread is start=====" + isDumperAlive());
				if (isDumperAlive()) {
					return;
				} else {
					// A thread cannot be restarted once it ends, so a stopped dumper is replaced
					// with a fresh one.
					dumper = new LogDumper(String.valueOf(processId), logPath);
					dumper.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service: binding is refused by returning null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		processId = android.os.Process.myPid();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("On Start commonad of log service is=======");
		String logDirectoryPath = getLogDirectory();
		System.out.println("Path of logcat in service========" + logDirectoryPath);
		startLogDumper(logDirectoryPath);
		// Asks the system to recreate the service after it is killed; a later start reuses any
		// live dumper.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ending logcat ends the dumper's read, and the dumper then closes its files.
		if (dumper != null) {
			dumper.running = false;
			Process logcat = dumper.process;
			if (logcat != null) logcat.destroy();
		}
	}
	
	public class LogDumper extends Thread {
		public Process process;
		public BufferedReader reader = null;
		public boolean running = true;
		public String tag;
		public String[] command = null;
		public String logDir;
		public FileOutputStream logStream = null;
		public FileOutputStream selfLogStream = null;

		/**
		 * Wraps a line in enc tags.
		 * 
		 * @param str
		 * @return "<enc>" + str + "</enc>"
		 */
		public String wrapEncoded(String str) {
			return "<enc>" + str + "</enc>";
		}

		public LogDumper(String pid, String dir) {
			this.logDir = dir;
			tag = pid;
			try {
				// create folder
				AppConstants.logFileName = "logcat-" + dateFormat.format(new Date()) + ".log";
				logFile = new File(dir, "logcat-" + dateFormat.format(new Date()) + ".log");

				selfLogFile = new File(dir, "logcat-" + dateFormat.format(new Date()) + "_self.log");
				if (!new File(logDir).exists()) {
					new File(logDir).mkdirs();
				}
				try {
					if (!logFile.exists()) {
						System.out.println("coming in path create at service========");
						logFile.createNewFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (!selfLogFile.exists()) {
						System.out.println("coming in path create at self service========");
						selfLogFile.createNewFile();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Append mode keeps earlier entries when a dumper restarts on the same day. If
				// opening fails, the streams stay null and run reopens the main one.
				logStream = new FileOutputStream(logFile, true);
				selfLogStream = new FileOutputStream(selfLogFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// logcat runs without a shell, so its arguments are a list. The tag is this process's
			// pid; the run loop keeps only the lines that contain it.
			command = new String[]{"logcat", "*:e", "*:i"};

		}

		@Override
		public void run() {

			try {
				System.out.println("run method executed of log dumpper=========");

				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

				String line = null;
				// readLine blocks until logcat prints; running is checked again after it returns
				// so a stop during the wait is honoured.
				while (running && (line = reader.readLine()) != null) {
					if (!running) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}

					try {
						// The same folder as the constructor's, the service's log path.
						String mPath=logDir;
						if (!new File(logDir).exists()) {
							new File(logDir).mkdirs();
						}


						// Names are rebuilt from the current date for every line; when the date
						// changes, the new name does not exist yet, so the file is created and the
						// stream switched to it.
						logFile = new File(mPath, "logcat-" + dateFormat.format(new Date()) + ".log");
						selfLogFile = new File(mPath, "logcat-" + dateFormat.format(new Date()) + "_self.log");

						if (!logFile.exists()) {
							System.out.println("coming in path create at service========");
							logFile.getParentFile().mkdirs();
							logFile.createNewFile();
							if (logStream != null) {
								logStream.close();
								logStream.flush();
								logStream = null;
							}

							logStream = new FileOutputStream(logFile, true);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (!selfLogFile.exists()) {
							System.out.println("coming in path create at self service========");
							selfLogFile.getParentFile().mkdirs();
							selfLogFile.createNewFile();
							if (selfLogStream != null) {
								selfLogStream.close();
								selfLogStream.flush();
								selfLogStream = null;
							}
							selfLogStream = new FileOutputStream(selfLogFile, true);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// write failures end the dump loop
					if (logStream == null) {
						logStream = new FileOutputStream(logFile, true);
					}
					// Only lines containing the tag are written. Each entry is "<enc>", the time,
					// the line, two spaces, the version label and versionName, a newline, then
					// "</enc>".
					if (logStream != null && line.contains(tag)) {
						logStream.write(wrapEncoded(timeFormat.format(new Date()) + line+"  "+getResources().getString(R.string.version)+getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n").getBytes());
						// The self file gets only those tagged lines that also contain one of
						// three marker strings.
						if (line.contains("System.out") || line.contains("System.err") || line.contains("Amazon") ) {
							selfLogStream.write(wrapEncoded(timeFormat.format(new Date()) + line+"  "+getResources().getString(R.string.version)+getPackageManager().getPackageInfo(getPackageName(), 0).versionName+ "\n").getBytes());
						}
					}

				}
			} catch (IOException e) {
				// Reached when reading or writing fails, which ends the loop; a read failure can
				// also follow onDestroy killing logcat.
				System.out.println("here your log is finish catch ");

				e.printStackTrace();
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} finally {

				// Cleanup runs on every exit: logcat is killed, the reader closed, and both
				// streams closed when the main one is open.
				if (process != null) {
					System.out.println("here your log is finish finally");
					process.destroy();
					process = null;
				}
				if (reader != null) {

					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (logStream != null) {
					try {
						logStream.close();
						selfLogStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					logStream = null;
					selfLogStream = null;
				}
			}
		}
	}
}
