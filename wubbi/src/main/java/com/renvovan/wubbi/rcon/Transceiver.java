package com.renvovan.wubbi.rcon;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Client of the Minecraft server's remote console (RCON). Each packet is a little-endian int32
 * length, int32 request id, int32 type, the body's bytes and two NUL bytes.
 */
public class Transceiver {
	private static final int TYPE_COMMAND = 2, TYPE_LOGIN = 3;
	
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private int requestId = 0, receivedId;
	
	/**
	 * Connects and logs in; throws when either fails.
	 */
	public Transceiver(String ip, int port, String password) throws IOException {
		socket = new Socket(ip, port);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		int id = send(TYPE_LOGIN, password);
		receive();
		// A wrong password is answered with the request id -1.
		if (receivedId != id) {
			close();
			throw new IOException("RCON login failed");
		}
	}
	
	/**
	 * Sends the commands in order and returns one answer per command, in the same order.
	 */
	public ArrayList<String> transceive(ArrayList<String> commands) throws IOException {
		ArrayList<String> answers = new ArrayList<String>();
		for (String command : commands) {
			send(TYPE_COMMAND, command);
			answers.add(receive());
		}
		return answers;
	}
	
	public void close() throws IOException {
		socket.close();
	}
	
	private int send(int type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ByteBuffer packet = ByteBuffer.allocate(bytes.length + 14).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(bytes.length + 10).putInt(++requestId).putInt(type).put(bytes);
		out.write(packet.array());
		out.flush();
		return requestId;
	}
	
	/**
	 * Reads one packet, keeps its request id in receivedId and returns its body.
	 */
	private String receive() throws IOException {
		byte[] packet = new byte[Integer.reverseBytes(in.readInt())];
		in.readFully(packet);
		receivedId = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt();
		return new String(packet, 8, packet.length - 10, StandardCharsets.UTF_8);
	}
}
