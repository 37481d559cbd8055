/*
 * Callback contract with two no-argument handlers, one for each side's button.
 */
package com.evdatra.canes.zinterface;

public interface TitleFunction {
	
	public void onLeftButtonClick();
	
	public void onRightButtonClick();
}
