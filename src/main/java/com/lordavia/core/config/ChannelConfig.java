/*
 * Mutable holder for the build's region and channel; both stay null until set.
 */
package com.lordavia.core.config;

/**
 * The build's region ("china", "oversea", "other") and channel name.
 */
public class ChannelConfig {
	private String region;
	private String channel;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
