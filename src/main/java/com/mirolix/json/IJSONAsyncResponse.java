package com.mirolix.json;

/**
 * MiroLix
 * 
 * Listener interface to handle the result of the async communication the server using JSON
 *
 */
public  interface IJSONAsyncResponse {
	/**
	 * Function notified when the sync task get the server information correctly
	 * 
	 * @param aOutput  Server data in a JSON string
	 */
    void onJSONResponseOk(String aOutput);
    /**
     * Function notified when the sync task has Errors
     * 
     * @param aError Error info
     */
    void onJSONResponseFail(Error aError);
}
