package com.evvolia.plugins;

/**
 * Receives the first line of the reward server's answer, or "-1" when the check failed.
 */
public interface RewardCallback
{
	public void rewarded(String result);
}
