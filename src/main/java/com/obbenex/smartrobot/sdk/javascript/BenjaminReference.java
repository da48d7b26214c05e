package com.obbenex.smartrobot.sdk.javascript;

import com.obbenex.smartrobot.deviceproduct.benjamin.Benjamin;

public class BenjaminReference
{
	private Benjamin benjamin = null;
	
	public BenjaminReference() {
	}
	
	public void setBenjamin(Benjamin benjamin)
	{
		this.benjamin = benjamin;
	}
	
	Benjamin getBenjamin()
	{
		return benjamin;
	}
}
