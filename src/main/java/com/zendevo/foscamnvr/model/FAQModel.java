/*
 * Holds one FAQ entry as three plain strings. No field is checked or given a default, so each
 * stays null until it is set.
 */
package com.zendevo.foscamnvr.model;

/**
 * One <li> of the FAQ page (HttpUtils.analysisFAQResponse / analysisFAQDom).
 */
public class FAQModel {
	private String title;
	private String content;
	// 图片地址, comma separated
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
