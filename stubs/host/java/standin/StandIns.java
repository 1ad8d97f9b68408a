package standin;

/**
 * Starts every local stand-in server (each on a loopback port, each setting the system property
 * that points the app's base URL at it). Called by the start runner; tests start what they use.
 */
public class StandIns {

    public static void startAll() throws Exception {
        ChatGatewayServer.start();
        MailServer.start();
        ChatHttpServer.start();
        BiLogServer.start();
    }
}
