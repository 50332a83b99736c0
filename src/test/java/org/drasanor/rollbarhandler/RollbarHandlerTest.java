/*
 * Tests RollbarHandler by sending java.util.logging records through a Rollbar whose sender keeps
 * each payload's JSON in a list. The log helper attaches the handler to a new anonymous logger and
 * logs one record. It then parses the newest captured payload, checks its Rollbar level and
 * returns the body. The tests count captured payloads to see which records were reported.
 */
package org.drasanor.rollbarhandler;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rollbar.Rollbar;
import com.rollbar.payload.Payload;
import com.rollbar.sender.RollbarResponse;
import com.rollbar.sender.RollbarResponseHandler;
import com.rollbar.sender.Sender;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class RollbarHandlerTest {

	private final List<String> sent = new ArrayList<String>();
	/**
	 * Only the overload taking a response handler records JSON; the other returns null and records
	 * nothing.
	 */
	private final RollbarHandler handler = new RollbarHandler(new Rollbar("tok", "test", new Sender() {
		public RollbarResponse send(Payload payload) {
			return null;
		}

		public void send(Payload payload, RollbarResponseHandler responseHandler) {
			sent.add(payload.toJson());
		}
	}));

	private JsonObject log(Level level, Throwable thrown, String rollbarLevel) {
		Logger logger = Logger.getAnonymousLogger();
		// Without parent handlers, records don't also reach the root handlers. Level.ALL leaves
		// the filtering to the handler.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		logger.addHandler(handler);
		logger.log(level, "hello", thrown);
		// This reads the newest payload. If a record sent nothing, it checks the previous one, or
		// it throws when the list is empty.
		JsonObject data = JsonParser.parseString(sent.get(sent.size() - 1)).getAsJsonObject().getAsJsonObject("data");
		assertEquals(rollbarLevel, data.get("level").getAsString());
		return data.getAsJsonObject("body");
	}

	@Test
	public void reportsRecordsAtMappedLevels() {
		log(Level.CONFIG, null, "debug");
		assertEquals("INFO", log(Level.INFO, null, "info").getAsJsonObject("message").get("Logger-Level").getAsString());
		log(Level.WARNING, null, "warning");
		assertEquals("boom", log(Level.SEVERE, new IllegalStateException("boom"), "critical").getAsJsonObject("trace").getAsJsonObject("exception").get("message").getAsString());
		log(Level.FINE, null, "debug");
		// At WARNING the handler drops the INFO record given to publish, so the count stays at the
		// five logged above.
		handler.setLevel(Level.WARNING);
		handler.publish(new java.util.logging.LogRecord(Level.INFO, "dropped"));
		assertEquals(5, sent.size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesNullRollbar() {
		new RollbarHandler(null);
	}

	@Test
	public void reportsAfterRepeatedClose() {
		log(Level.INFO, null, "info");
		// A double close must not stop reporting, so the later INFO log still adds a second
		// payload.
		handler.close();
		handler.close();
		log(Level.INFO, null, "info");
		assertEquals(2, sent.size());
	}
}
