package com.evvolia.stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the game's reward server, on this machine's loopback (stubs/hosts maps
 * rewards.example there): POST /GameData/GameReward.aspx with idx (the player's uuid) and gameid
 * answers the reward rewards.txt holds for that player, once; after that, and for others, 0.
 * It speaks TLS with a certificate for rewards.example made by keytool at each start, and this JVM
 * trusts that certificate as a device trusts the real server's.
 */
public class RewardServer
{
	public static HttpServer start() throws Exception
	{
		final Map<String, String> pending = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(RewardServer.class.getResourceAsStream("/rewards.txt"), StandardCharsets.UTF_8)))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				String[] field = line.trim().split("\\s+");
				if (field.length == 3 && !line.startsWith("#"))
					pending.put(field[0] + " " + field[1], field[2]);
			}
		}

		Path store = Files.createTempDirectory("rewards").resolve("rewards.p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.toString(),
			"-storepass", "rewards", "-keyalg", "RSA", "-dname", "CN=rewards.example", "-ext", "SAN=dns:rewards.example")
			.inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store.toFile()))
		{
			keys.load(in, "rewards".toCharArray());
		}
		Files.delete(store);
		Files.delete(store.getParent());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "rewards".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// This factory stays the default for every later HttpsURLConnection in the JVM, even after
		// the server stops, and it trusts the keystore's certificate alone, where a device trusts
		// the system's certificate authorities.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 33364), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/GameData/GameReward.aspx", exchange -> {
			if (!exchange.getRequestMethod().equals("POST"))
			{
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String reward;
			synchronized (pending)
			{
				reward = pending.remove(form.get("gameid") + " " + form.get("idx"));
			}
			byte[] body = ((reward == null ? "0" : reward) + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
