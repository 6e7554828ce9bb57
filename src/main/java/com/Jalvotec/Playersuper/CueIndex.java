package com.Jalvotec.Playersuper;

import java.util.ArrayList;

public class CueIndex {
	private ArrayList<Double> starts;
	private ArrayList<String> texts;
	int lastIndex;
	
	private ArrayList<Double> durations;
	/**
	 * Scans forward from the previous hit, so time must not move backwards without reset().
	 * Returns "" when no cue matches.
	 */
	public String getTextAt(long nowTimeInMs) {

		
		String now = "";
		int i = lastIndex;
		for (; i < durations.size(); i++) {
			double thisTimeThreshold = starts.get(i)
					+ durations.get(i);
			double nowTime = nowTimeInMs / 1000d;
			double start = starts.get(i);
			if (thisTimeThreshold >= nowTime && start <= nowTime) {
				now = texts.get(i);
				lastIndex = i;
				break;
			}
		}
		return now;
	}

	public void reset() {
		lastIndex = 0;
	}
}
