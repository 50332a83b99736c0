// Stand-in for the Rollbar API server: takes items at /api/1/item/ on localhost at the given port,
// prints each and answers a new uuid.
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RollbarApi {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/api/1/item/", exchange -> {
			int status = 200;
			String answer = "{\"err\":0,\"result\":{\"uuid\":\"" + UUID.randomUUID() + "\"}}";
			try {
				// Any access token is accepted here, unlike the Rollbar API, which rejects items
				// without a valid token.
				JsonObject data = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
				System.out.println(data.get("level") + " " + data.get("body") + " custom=" + data.get("custom"));
			} catch (JsonParseException e) {
				status = 400;
				answer = "{\"err\":1,\"message\":\"invalid JSON\"}";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}
}
