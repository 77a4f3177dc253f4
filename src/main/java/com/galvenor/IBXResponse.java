/*
 * Callback type that hands a single Boolean result to an implementer.
 */
package com.galvenor;

public interface IBXResponse 
{
	public void onResponse(Boolean bxResponse);
}
