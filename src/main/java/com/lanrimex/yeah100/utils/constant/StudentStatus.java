/*
 * Student entry states; text repeats the constant's one-letter name, statusText holds its Chinese
 * label.
 */
package com.lanrimex.yeah100.utils.constant;

public enum StudentStatus {
	
	P("P","未录入"),
	A("A","缺考"),
	C("C","作弊"),
	F("F","上传失败"),
	U("U","上传中"),
	I("I","已录入");
	
	public String text = null;
	public String statusText = null;
	private StudentStatus(String text,String statusText){
		this.text = text;
		this.statusText = statusText;
	}

}
