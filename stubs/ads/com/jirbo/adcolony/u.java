package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's video slot of one zone: its reward and its play counts.
 */
final class u {
	final String zone;
	final String rewardName;
	final int rewardAmount;
	final t info;
	int plays = 0;
	int completedPlays = 0;

	u(String zone, String rewardName, int rewardAmount, t info) {
		this.zone = zone;
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
		this.info = info;
	}

	String a() {
		return zone;
	}

	/**
	 * Whether the slot has an ad to play; a registered slot always has.
	 */
	boolean d() {
		return true;
	}

	/**
	 * Counts a completed play that earns the reward.
	 */
	void e() {
		completedPlays++;
	}

	String h() {
		return rewardName;
	}

	int i() {
		return rewardAmount;
	}

	int j() {
		return completedPlays;
	}

	int k() {
		return plays;
	}

	int m() {
		return plays;
	}

	void a(int count) {
		plays = count;
	}

	/**
	 * Whether the video is ready to play; a registered slot's always is.
	 */
	boolean n() {
		return true;
	}

	t p() {
		return info;
	}
}
