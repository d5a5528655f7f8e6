/*
 * Holds a text and number string pair, and toString joins them as "text - number", so ("Box", "7")
 * prints "Box - 7". With the empty constructor both fields stay null.
 */
package com.quarero.app.views.barcodescanner.components;

public class ScanItem {
	private String Text;
	private String Number;
	
	@Override
	public String toString(){
		return Text + " - " + Number;
	}
	
	public ScanItem(String text, String number){
		this.Text = text;
		this.Number = number;
	}
	
	public ScanItem(){
		
	}
	
	
	
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}
	
	
}
