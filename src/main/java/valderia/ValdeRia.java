package valderia;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.util.SelfSignedCertificate;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ValdeRia extends JavaPlugin {
    private SslContext sslContext;
    private NioEventLoopGroup bossGroup, workerGroup;
    private FileConfiguration cfg;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        cfg = getConfig();

        // 1) Build SslContext from a self-signed cert
        try {
            // A new key and certificate are made on each enable, so clients see a different
            // certificate after every restart.
            SelfSignedCertificate ssc = new SelfSignedCertificate();
            sslContext = SslContextBuilder
                    .forServer(ssc.certificate(), ssc.privateKey())
                    .build();
        } catch (Exception e) {
            getLogger().severe("Failed to set up TLS: " + e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 2) Start our TLS-listener on the port from config.yml
        bossGroup   = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();

        // Binding and waiting on closeFuture() block until the server channel closes, so this runs
        // on its own thread rather than the thread calling onEnable.
        new Thread(() -> {
            ServerBootstrap bootstrap = new ServerBootstrap()
                    .group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            SslHandler ssl = sslContext.newHandler(ch.alloc());
                            // At the head of the pipeline, every inbound byte is decrypted before
                            // any later handler sees it.
                            ch.pipeline().addFirst("ssl", ssl);

                            // The channel is handed to the server only after the handshake
                            // succeeds; a failed handshake closes the socket.
                            ssl.handshakeFuture().addListener(future -> {
                                if (future.isSuccess()) {
                                    injectIntoMinecraft(ch);
                                } else {
                                    ch.close();
                                }
                            });
                        }
                    });

            String host = cfg.getString("bind-address");
            int    port = cfg.getInt("bind-port");

            try {
                bootstrap.bind(new InetSocketAddress(host, port))
                        .sync()
                        .channel()
                        .closeFuture()
                        .sync();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }, "ValdeRia-Listener").start();

        // This runs as soon as the thread starts, before the bind finishes, so it does not prove
        // the port is open.
        getLogger().info(
                "ValdeRia listening on " +
                        cfg.getString("bind-address") + ":" +
                        cfg.getInt("bind-port"));
    }

    private void injectIntoMinecraft(Channel tlsChannel) {
        try {
            // 1) Grab the CraftServer and its MinecraftServer
            Object craftServer = Bukkit.getServer();
            // Any missing method throws into the catch below, which closes the channel.
            Method getHandle   = craftServer.getClass().getMethod("getHandle");
            Object nmsServer   = getHandle.invoke(craftServer);

            // 2) From MinecraftServer -> NetworkIo
            Method getNetworkIo = nmsServer.getClass().getMethod("getNetworkIo");
            Object networkIo    = getNetworkIo.invoke(nmsServer);

            // 3) Hand off our SSL-wrapped channel as if it just accepted a login
            Method acceptHandler = networkIo.getClass()
                    .getMethod("acceptedLoginHandler", Channel.class);
            acceptHandler.invoke(networkIo, tlsChannel);

        } catch (Exception e) {
            getLogger().severe("Injection failed: " + e.getMessage());
            tlsChannel.close();
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover an enable that returned before the groups were created.
        if (bossGroup   != null) bossGroup.shutdownGracefully();
        if (workerGroup != null) workerGroup.shutdownGracefully();
    }
}
