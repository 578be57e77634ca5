/* Stand-in for the way to Google's Drive servers, which can't be reached from here. Java takes it
 * as the https handler when the setting -Djava.protocol.handler.pkgs=standin is given (the tests'
 * JVM has it): https://www.googleapis.com/... then goes over plain http to the backend stand-in
 * on localhost, which serves the Drive stand-in's files at Drive's download paths. Every other
 * https host is unknown, as it is on this machine. */
package standin.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

import standin.backend.BackendServer;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!"www.googleapis.com".equals(url.getHost())) {
            throw new UnknownHostException(url.getHost());
        }
        return new URL("http://localhost:" + BackendServer.PORT + url.getFile()).openConnection();
    }
}
