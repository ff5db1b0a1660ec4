/*
 * Stand-in for a Minecraft server's remote console (RCON), for trying and testing CBP's -rcon
 * output. It is not Minecraft: it places no blocks. It answers the login, prints each command it
 * receives, answers setblock or fill whose y lies outside 0-255 with the game's refusal and any
 * other command with a short acknowledgement.
 *
 * Start: java stubs/RconServer.java PORT PASSWORD
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class RconServer {
	public static void main(String[] args) throws IOException {
		String password = args[1];
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("RCON stand-in listening on port " + server.getLocalPort());
			while (true) {
				Socket client = server.accept();
				new Thread(() -> serve(client, password)).start();
			}
		}
	}

	private static void serve(Socket client, String password) {
		try (client) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			boolean loggedIn = false;
			while (true) {
				byte[] packet = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(packet);
				ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
				int id = buffer.getInt(), type = buffer.getInt();
				String body = new String(packet, 8, packet.length - 10, StandardCharsets.UTF_8);
				if (type == 3) {
					loggedIn = body.equals(password);
					send(out, loggedIn ? id : -1, 2, "");
				} else if (type == 2 && loggedIn) {
					System.out.println("> " + body);
					send(out, id, 0, answer(body));
				} else {
					send(out, -1, 2, "");
				}
			}
		} catch (IOException closed) {
		}
	}

	private static String answer(String command) {
		String[] words = command.split(" ");
		boolean outside = false;
		if (words[0].equals("setblock") || words[0].equals("fill")) {
			for (int i = 2; i < words.length && i < (words[0].equals("fill") ? 6 : 3); i += 3) {
				try {
					int y = Integer.parseInt(words[i]);
					outside |= y < 0 || y > 255;
				} catch (NumberFormatException relative) {
				}
			}
		}
		return outside ? "Cannot place block outside of the world" : "Done: " + words[0];
	}

	private static void send(OutputStream out, int id, int type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ByteBuffer packet = ByteBuffer.allocate(bytes.length + 14).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(bytes.length + 10).putInt(id).putInt(type).put(bytes);
		out.write(packet.array());
		out.flush();
	}
}
