// Stand-in for the BI log server (a placeholder host in HttpUtils): on a loopback port it records each
// posted form and answers with how many forms it holds. start() sets bi.log.url to its endpoint.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BiLogServer {
    public static final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        server = StandIns.serve("/client/loading", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            forms.add(form);
            System.out.println("BiLogServer form: " + form);
            byte[] answer = ("{\"code\":0,\"received\":" + forms.size() + "}").getBytes(StandardCharsets.UTF_8);
            StandIns.answer(ex, answer);
        }, "bi.log.url");
    }
}
