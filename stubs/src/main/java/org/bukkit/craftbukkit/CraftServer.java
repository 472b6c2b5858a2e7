// Stands in for the Minecraft server: it runs the plug-ins and echoes what a handed-off connection sends.
package org.bukkit.craftbukkit;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    private final PluginManager pluginManager = new PluginManager();

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CraftServer getHandle() {
        return this;
    }

    public CraftServer getNetworkIo() {
        return this;
    }

    public void acceptedLoginHandler(Channel channel) {
        Logger.getLogger("Server").info("Accepted " + channel.remoteAddress());
        channel.pipeline().addLast(new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                ctx.writeAndFlush(msg);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        List<JavaPlugin> plugins = new ArrayList<>();
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            plugins.add(server.pluginManager.loadPlugin(jar));
        }
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine() && !input.nextLine().equals("stop")) {
        }
        for (JavaPlugin plugin : plugins) {
            server.pluginManager.disablePlugin(plugin);
        }
    }
}
