// Stand-in for the chat's translation service (a placeholder host in ChatConstUrl): no machine
// translation here. On a loopback port it answers each POST {"text","to"} with the text marked with
// the target language, {"code":1,"data":{"translatedLanguage":to,"translatedMessage":"[to] text"}},
// and names no original language (it detects none); a request without both fields gets code 0.
// start() sets chat.translate.url to its endpoint.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

public class TranslateServer {
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        server = StandIns.serve("/translate/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("TranslateServer request: " + body);
            JsonObject answer = new JsonObject();
            JsonObject request = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            String text = request.has("text") ? request.get("text").getAsString() : "";
            String to = request.has("to") ? request.get("to").getAsString() : "";
            if (text.isEmpty() || to.isEmpty()) {
                answer.addProperty("code", 0);
                answer.addProperty("message", "text and to are required");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("translatedLanguage", to);
                data.addProperty("translatedMessage", "[" + to + "] " + text);
                answer.addProperty("code", 1);
                answer.add("data", data);
            }
            StandIns.answer(ex, answer.toString().getBytes(StandardCharsets.UTF_8));
        }, "chat.translate.url");
    }
}
