package com.mirolix.json;

import android.os.AsyncTask;

import com.mirolix.utils.CrossPromotionUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * MiroLix
 * 
 * Async task used to communicate with the server using JSON
 *
 */
public class JSONAsyncTasck extends AsyncTask<Void, Void, String>{

	/**
	 * Interface which handle the callback for report the result of the async calls
	 */
	private IJSONAsyncResponse mJSONDelegate = null;
	/**
	 * URL of the selected server to communicate using JSON
	 */
	private String mURL = null;
	/**
	 * Failure of the fetch, reported to the delegate on the main thread
	 */
	private Error mError = null;

	/**
	 * Constructor  
	 * 
	 * @param aDelegate  Interface which handle the callback for report the result of the async calls
	 */
	public JSONAsyncTasck(IJSONAsyncResponse aDelegate) {
		CrossPromotionUtils.writeJSONLogMessage("JSON Worker");

		mJSONDelegate = aDelegate;
		// The URL is fixed when the task is built. Its host comes from a system property that is
		// read once, when CrossPromotionUtils loads.
		mURL = CrossPromotionUtils.CROSSPROMOTION_HOST + CrossPromotionUtils.CROSSPROMOTION_PATH + CrossPromotionUtils.CROSSPROMOTION_JSON_FILENAME;
	}
	/**
	 * Function to init the task
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	/**
	 * Function which does all the work in the async task
	 */
	@Override
	protected String doInBackground(Void... params) {		
		// This runs on a worker thread. A null return is the only failure signal, and mError then
		// holds the reason.
		return getJSONDataFromBXServer();
	}
	/**
	 * Function to update the progress of the task
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	/**
	 * Function to do the post of the execution. Call the callback
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

	    if (mJSONDelegate!=null)
	    {
	        // This runs on the main thread after doInBackground, so the result or mError set there
	        // is read here. A null delegate drops the result without notice.
	        if (result == null)
	            mJSONDelegate.onJSONResponseFail(mError); //We notify to the Main Thread that the task has an error
	        else
	            mJSONDelegate.onJSONResponseOk(result); //We notify to the Main Thread that the task has finished
	    }
	}
	/**
	 * Function which does the connection to the server using HttpURL connection
	 * 
	 * @return  String with the data from the server
	 */
	private String getJSONDataFromBXServer()
	{
		URL myFileUrl = null;
		
        try {
			myFileUrl = new URL(mURL);
			HttpURLConnection connection = (HttpURLConnection) myFileUrl.openConnection();
			// getResponseCode sends the request. Only 200 is success; any other code becomes an
			// Error and a null result.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				CrossPromotionUtils.writeJSONLogMessage("Connection result ok");
				StringBuilder builder = new StringBuilder();
				InputStream httpResponse = new BufferedInputStream(connection.getInputStream());

				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse));

				// readLine drops line breaks, so lines are joined with nothing between them. JSON
				// still parses, since whitespace between tokens is optional.
				for (String line = null; (line = reader.readLine()) != null; )
				{
					builder.append(line);
				}

				reader.close();
				return builder.toString();
			}				

			CrossPromotionUtils.writeJSONLogMessage("Connection failed with code: " + connection.getResponseMessage());
			mError = new Error("Connection failed with code: " + connection.getResponseCode());
			connection.disconnect();
		} 
        catch (MalformedURLException e) {
        	CrossPromotionUtils.writeJSONLogMessage(e.getMessage());
			e.printStackTrace();
			// The Error keeps the exception's message, but its cause is the exception's own cause,
			// which may be null.
			mError = new Error(e.getMessage(), e.getCause());
		}
		catch (IOException e) {
			CrossPromotionUtils.writeJSONLogMessage(e.getMessage());
			e.printStackTrace();
			mError = new Error(e.getMessage(), e.getCause());
		}

        return null;
	}
}
