package valderia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ValdeRiaTest {
    private final PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;
    private int port;

    @Before
    public void enable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path folder = Files.createDirectories(Path.of("target/ValdeRia"));
        Files.writeString(folder.resolve("config.yml"), "bind-address: 127.0.0.1\nbind-port: " + port);
        Bukkit.setServer(new CraftServer());
        plugin = pluginManager.loadPlugin(new File("target/classes"));
        Thread.sleep(500);
    }

    @After
    public void disable() {
        pluginManager.disablePlugin(plugin);
    }

    private Socket connectTls() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, InsecureTrustManagerFactory.INSTANCE.getTrustManagers(), null);
        Socket socket = context.getSocketFactory().createSocket("127.0.0.1", port);
        socket.setSoTimeout(5000);
        return socket;
    }

    @Test
    public void tlsClientIsHandedToTheServer() throws Exception {
        try (Socket socket = connectTls()) {
            socket.getOutputStream().write("hello".getBytes());
            assertArrayEquals("hello".getBytes(), socket.getInputStream().readNBytes(5));
        }
    }

    @Test
    public void failedHandshakeIsDisconnected() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write("hello\n".getBytes());
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    public void failedInjectionIsDisconnected() throws Exception {
        Bukkit.setServer(() -> pluginManager);
        try (Socket socket = connectTls()) {
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test(expected = ConnectException.class)
    public void disableClosesThePort() throws Exception {
        pluginManager.disablePlugin(plugin);
        Thread.sleep(3000);
        new Socket("127.0.0.1", port).close();
    }
}
