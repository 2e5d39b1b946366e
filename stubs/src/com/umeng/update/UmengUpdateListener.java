/*
 * Replacement for Umeng's update listener, which no registry serves.
 * Status: 0 a newer version, 1 this is the latest, 2 not on wifi, 3 no answer.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
