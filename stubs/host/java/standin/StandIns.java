package standin;

/**
 * Starts every local stand-in server (each on a loopback port, each setting the system property
 * that points the app's base URL at it). Called first of all by the Robolectric application, StandInApplication.
 */
public class StandIns {

    public static void startAll() throws Exception {
        ChatGatewayServer.start();
        MailServer.start();
        ChatHttpServer.start();
        BiLogServer.start();
        TranslateServer.start();
    }
}
