/*
 * Forwards java.util.logging records to Rollbar. publish drops records that fail isLoggable,
 * starts the worker thread on first use, gathers the record's metadata into a map, converts the
 * level and passes everything to rollbar.log. flush interrupts the worker while it is alive, and
 * close does one flush and then clears the open flag, which a later publish sets again.
 */
package org.drasanor.rollbarhandler;

import com.rollbar.Rollbar;
import com.rollbar.payload.data.Level;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class RollbarHandler extends Handler {
	
	private boolean open;
	private UpdateThread thread;
	
	/**
	 * Throws IllegalArgumentException on a null Rollbar before any thread is built.
	 */
	public RollbarHandler(Rollbar rollbar){
		this.open = true;
		if(rollbar == null){
			throw new IllegalArgumentException();
		}
		// The worker's constructor hands itself to rollbar.handleUncaughtErrors.
		this.thread = new UpdateThread(rollbar);
	}

	@Override
	public void close() throws SecurityException {
		if (!open){
			return;
		}
		this.flush();
		open = false;
	}

	@Override
	public void flush() {
		if (thread.isAlive()){
			thread.interrupt();
		}
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)){
			return;
		}
		startThread();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("Logger-Level", record.getLevel().getName());
		map.put("Logger-Name", record.getLoggerName());
		map.put("Sequence-Number", record.getSequenceNumber());
		map.put("Source-Class", record.getSourceClassName());
		map.put("Source-Method", record.getSourceMethodName());
		map.put("Thread-ID", record.getThreadID());
		map.put("Date Milli", record.getMillis());
		// java.sql.Date prints only the day as yyyy-mm-dd, so the millisecond entry above keeps
		// the full time.
		map.put("Date", new Date(record.getMillis()).toString());
		map.put("Resource-Bundle", record.getResourceBundleName());
		
		this.thread.publish(convertLevels(record.getLevel()), record.getThrown(), map, record.getMessage());
	}

	private synchronized void startThread(){
		// A thread can only be started once; a finished thread must not be restarted
		if (thread.getState() == Thread.State.NEW){
			thread.start();
		}
		this.open = true;
	}
	
	private Level convertLevels(java.util.logging.Level level){
		// FINE (500) and CONFIG (700) become DEBUG, while a custom level of 750 matches no case
		// below and becomes ERROR.
		if (level.intValue() <= java.util.logging.Level.CONFIG.intValue()){
			return Level.DEBUG;
		}
		if (level.equals(java.util.logging.Level.INFO)){
			return Level.INFO;
		}
		if (level.equals(java.util.logging.Level.SEVERE)){
			return Level.CRITICAL;
		}
		if (level.equals(java.util.logging.Level.WARNING)){
			return Level.WARNING;
		}
		// Every level not matched above is sent as ERROR; a null level throws NullPointerException.
		return Level.ERROR;
	}
	
	private class UpdateThread extends Thread{

		private Rollbar rollbar;
		
		public UpdateThread(Rollbar roll){
			rollbar = roll;
			rollbar.handleUncaughtErrors(this);
		}
		
		/**
		 * A plain method call, so the log call runs on the publishing thread, not inside the
		 * worker's run.
		 */
		public void publish(Level level, Throwable fault, Map<String,Object> additions, String message) {
			rollbar.log(fault, additions, message, level);
		}
		
	}
}
