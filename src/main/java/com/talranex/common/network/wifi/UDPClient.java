/*
 * Talks to a device over UDP port 8196. batt sends the text "batt" to the address in ETGlobal.ip
 * and returns the last accepted reply. search broadcasts "echo" plus a five-byte probe to
 * ETGlobal.sBroadcast and collects the addresses that answer. Each method creates a new socket in
 * the static dSocket, sends, loops on receive with a one-second timeout, and closes the socket
 * just before returning, so all instances share that one socket field.
 */
package com.talranex.common.network.wifi;

import com.talranex.app.ETGlobal;
import com.talranex.common.tools.ETTool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class UDPClient {
	private byte[] msg;            //消息的内容
	private static final int PORT = 8196;
	MulticastSocket ms = null;
	private static DatagramSocket dSocket = null;


	public UDPClient(byte[] msg) {

	}
	
	public String batt(){

		StringBuilder sb=new StringBuilder();
		String bat_state = "";
		
		//服务器地址
		InetAddress address =null;

		try {
			address = InetAddress.getByName(ETGlobal.ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		try { 
			System.out.println("DatagramSocket");
			dSocket = new DatagramSocket();          //DatagramSocket端口
			dSocket.setBroadcast(true);
		} catch (SocketException | NullPointerException e) {
			e.printStackTrace();
		}
		
		DatagramPacket dPacket = new DatagramPacket("batt".getBytes(),
				"batt".getBytes().length, address, PORT);
		
		//发送消息包，发送信息
		try {
			dSocket.send(dPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//创建一个broadBuffer接受服务端发送过来的消息
		byte[] datarecive = new byte[1500];
		//接受udp数据包
		DatagramPacket drPacket = new DatagramPacket(datarecive,
				datarecive.length);
		
		// i counts failed receives over the whole call and a good reply does not reset it;
		// failures at i=0 and i=1 only increment, so the third failure returns.
		int i=0;
		while(true){
			
			try {
				dSocket.setSoTimeout(1000);                    //设置超时时间
				dSocket.receive(drPacket);                   //接受到信息
				
				/**接收数据**/
				String reply=new String(drPacket.getData(), drPacket.getOffset(),
						drPacket.getLength());
				System.out.println("url:::::::::::"+reply);
				
					// A reply is kept only if it occurs inside "-101234", such as "-1", "0" or
					// "4". Other text is ignored, and each later match overwrites the earlier one.
					if("-101234".contains(reply)){
						bat_state =reply;
					}


			} catch (Exception e) {
				
				// If no reply matched before the third failure, the initial empty string is
				// returned.
				if (i > 1) {    //多次超时后返回最后收到的电量状态
					dSocket.close();
					return bat_state;
					
				}
				i++;
			}                                                  //结束try

			
		}                                                  //结束while
	}

	public List<String> search() {

		StringBuilder sb=new StringBuilder();
		
		//服务器地址
		InetAddress address =null;
		// Replies whose sender address equals this string are dropped below.
		String localip = ETTool.getLocalIpAddress(true);
		
		
		try {
			address = InetAddress.getByName(ETGlobal.sBroadcast);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		
		
		try {
			System.out.println("DatagramSocket");
			dSocket = new DatagramSocket();          //DatagramSocket端口
			dSocket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		DatagramPacket dPacket = new DatagramPacket("echo".getBytes(),
				"echo".getBytes().length, address, PORT);
		
		// Sent alongside "echo" to the same address and port, so a device answering either request
		// is collected.
		byte[] verProbe = new byte[]{-62,'v','e','r',-62};  
		DatagramPacket old = new DatagramPacket(verProbe,
				 verProbe.length, address, PORT);
		
		//发送消息包，发送信息
		{
			try {
				System.out.println("msg");
				dSocket.send(dPacket);
				dSocket.send(old);
				dSocket.send(old);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
			
		
		//创建一个broadBuffer接受服务端发送过来的消息
		byte[] datarecive = new byte[1500];
		//接受udp数据包
		DatagramPacket drPacket = new DatagramPacket(datarecive,
				datarecive.length);
		System.out.println("receive");
	
		
		
		
		
		// Each of the first four failures (i from 0 to 3) resends the whole burst; the fifth, with
		// i already 4, closes the socket and returns the list.
		int i=0;
		List<String> Ips = new ArrayList<String>();
		
		while(true){
			
			try {
				dSocket.setSoTimeout(1000);                    //设置超时时间
				dSocket.receive(drPacket);                   //接受到信息
				

				final String ip;
				/**接收数据**/
				String reply=new String(drPacket.getData(), drPacket.getOffset(),
						drPacket.getLength());
				// Devices are identified by the packet's source address.
				ip = drPacket.getAddress().getHostAddress();
					
					// 去除设备自己的ip
					if (!localip.equals(ip)) {
						boolean isHas = false;
						// The linear scan keeps Ips free of duplicates. A device that answers
						// several packets or resends is listed once, in first-reply order.
						for (String s : Ips) {
							if (s.equals(ip)) {
								isHas = true;
								break;
							}
						}
						
						if (!isHas){
							Ips.add(ip);
							System.out.println("drPacket.getAddress().getHostAddress()======="+drPacket.getAddress().getHostAddress());
						}
					}


			} catch (IOException e) {
				e.printStackTrace();
				
				if (i > 3) {    //多次超时后结束搜索，否则重新发送一次
					dSocket.close();
					System.out.println(" sb.toString()"+sb.toString());
					return Ips;
					
				}
				try {
					dSocket.send(dPacket);
					dSocket.send(old);
					dSocket.send(old);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				i++;
			}                                                  //结束try

			
		}                                                  //结束while
		
			
		
	}              
	
}
