/*
 * Stand-in for the Getui push SDK's tag, which no registry serves.
 */
package com.igexin.sdk.aidl;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
