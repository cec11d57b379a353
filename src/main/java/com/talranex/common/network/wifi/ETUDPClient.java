package com.talranex.common.network.wifi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP link to the camera: write sends a frame to ip:port, read waits for its reply.
 */
public class ETUDPClient {
	/** How long read waits for the camera, so no thread hangs. */
	private static final int TIMEOUT = 2000;

	private InetAddress mAddress;
	private int mPort;
	private DatagramSocket mSocket;

	public ETUDPClient(String ip, int port) {
		mPort = port;
		try {
			mAddress = InetAddress.getByName(ip);
			// Bound to a port the system picks; the camera's replies come back to it.
			mSocket = new DatagramSocket();
			mSocket.setSoTimeout(TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the first length bytes of data.
	 */
	public void write(byte[] data, int length) throws IOException {
		mSocket.send(new DatagramPacket(data, length, mAddress, mPort));
	}

	/** Returns the reply's length; throws on timeout. */
	public int read(byte[] buf, int length) throws IOException {
		// A reply longer than length is cut to length bytes.
		DatagramPacket packet = new DatagramPacket(buf, length);
		// Blocks up to TIMEOUT, then throws SocketTimeoutException, which is an IOException.
		mSocket.receive(packet);
		return packet.getLength();
	}

	public void close() {
		mSocket.close();
	}
}
