package com.calravo.abuse.vo;

/**
 * Hosts config: where to ask next time (source) and which content host to use (target).
 */
public class ChangeHost {
	private String source;
	private String target;
	private int usedefault;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getUsedefault() {
		return usedefault;
	}

	public void setUsedefault(int usedefault) {
		this.usedefault = usedefault;
	}
}
