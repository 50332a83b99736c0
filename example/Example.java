import com.rollbar.Rollbar;
import com.rollbar.sender.PayloadSender;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.drasanor.rollbarhandler.RollbarHandler;

// Arguments: the Rollbar API endpoint URL, then pairs of a level and a message to log.
public class Example {
	public static void main(String[] args) throws Exception {
		Logger logger = Logger.getLogger("example");
		logger.setLevel(Level.ALL);
		logger.addHandler(new RollbarHandler(new Rollbar("example-token", "example", new PayloadSender(args[0]))));
		for (int i = 1; i + 1 < args.length; i += 2) {
			logger.log(Level.parse(args[i]), args[i + 1]);
		}
	}
}
