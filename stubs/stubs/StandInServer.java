package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the stand-in servers in stubs/: listens on 127.0.0.1 and serves each client on a daemon
 * thread of its own until the client goes away or stop() is called.
 */
public abstract class StandInServer {
    private final String name;
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    /** Binds 127.0.0.1:port (0 = any free port); start() begins serving. */
    protected StandInServer(String name, int port) throws IOException {
        this.name = name;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    clients.add(client);
                    Thread t = new Thread(() -> run(client), name + "-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    /** Reads the client's requests and answers them until it goes away. */
    protected abstract void serve(Socket client) throws IOException;

    private void run(Socket client) {
        try {
            serve(client);
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }
}
