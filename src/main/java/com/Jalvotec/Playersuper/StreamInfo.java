package com.Jalvotec.Playersuper;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID of 1. Only url, format, title and signature can be read back through
 * this class.
 */
public class StreamInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String url, type, title, quality, format, length, signature;
	
	public void setLength(String length){
		this.length = length;
	}
	public String getUrl() {
		return url;
	}
	public String getFormat() {
		return format;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public void setQuality(String quality){
		this.quality = quality;
	}
	public void setType(String type){
		this.type = type;
	}
	public void setFormat(String format){
		this.format = format;
	}
	public void setSignature(String signature){
		this.signature = signature;
	}
	public void setUrl(String url){
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public String getSignature() {
		return signature;
	}
}
