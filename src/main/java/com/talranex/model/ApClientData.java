package com.talranex.model;

/**
 * The camera's AP client state as getaplist.cgi reports it.
 */
public class ApClientData {
	private String ap;
	private String ip;
	private String ssid;

	public String getAp() {
		return ap;
	}

	public void setAp(String ap) {
		this.ap = ap;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
