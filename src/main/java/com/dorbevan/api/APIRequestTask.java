/*
 * Runs one HTTP request on a background thread and parses the JSON body into an instance of the
 * given class. The URL-only constructor makes a GET, and the one with name-value pairs makes a
 * form-encoded POST. doInBackground stores the status code and an error flag in fields that
 * onPostExecute reads on the UI thread to call onRequestError or onRequestComplete on the
 * listener.
 */
package com.dorbevan.api;

import android.os.AsyncTask;

import com.dorbevan.Constants;
import com.dorbevan.model.FancyDate;
import com.dorbevan.model.FancyDateDeserializer;
import com.google.e8tracks.Gson;
import com.google.e8tracks.GsonBuilder;
import com.google.e8tracks.JsonParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class APIRequestTask<T> extends AsyncTask<String /* not used */, String /* not used */, T> {

	private Class<T> returnType;
	public String url;
	public boolean https; 
	public List<NameValuePair> parameters;
	/**
	 * Shared by every task; FancyDate values in responses are read through FancyDateDeserializer.
	 */
	private static Gson gson = new GsonBuilder().registerTypeAdapter(FancyDate.class, new FancyDateDeserializer()).create();
	private int responseStatusCode;
	/**
	 * Set on a status code that validResponse rejects or on any network failure; once set,
	 * onPostExecute reports an error instead of a result.
	 */
	private boolean errorFromServer;
	private APIRequestTaskListener<T> listener;

	// type of request to make: 0 = GET, 1 = POST
	private int requestType;

	public APIRequestTask(String requestUrl, APIRequestTaskListener<T> listener, Class<T> classTypeOfT) {
		this.listener = null;
		this.errorFromServer = false;
		this.https = false;
		this.url = requestUrl;
		this.requestType = 0;
		this.listener = listener;
		this.returnType = classTypeOfT; 
	}

	public APIRequestTask(String requestUrl, List<NameValuePair> nameValuePairs, APIRequestTaskListener<T> listener, Class<T> classTypeOfT) {
		this.listener = null;
		this.errorFromServer = false;
		this.https = false;
		this.url = requestUrl;
		this.parameters = nameValuePairs;
		this.requestType = 1;
		this.listener = listener;
		this.returnType = classTypeOfT;
	}

	@Override
	protected void onPreExecute() {
		listener.onRequestStart();
	}
	
	@Override
	protected T doInBackground(String... notUsed) {
		
		// Create a new HttpClient
		HttpClient httpclient = new DefaultHttpClient();
	
		// set user agent
        httpclient.getParams().setParameter("http.useragent", Constants.USER_AGENT);
		
        HttpUriRequest request;
        
        // set variables for whether or not its a get or a post
        if (requestType == 0) {
        	request = new HttpGet(this.url);
        }
        else {
        	HttpPost post = new HttpPost(this.url);
			
			try {
				// Form-encodes the parameters as UTF-8; if that encoding fails, the stack trace is
				// printed and the POST is sent without a body.
				post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			request = post;
        }
        
        // result from our request
		InputStream result = null;
		
		try {
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			
			responseStatusCode = statusLine.getStatusCode();
			
			// A 404, for example, fails this check: its body is closed, the flag is set, and the
			// IOException thrown below is caught at once, leaving result null.
			if (validResponse(responseStatusCode)) {
				HttpEntity entity = response.getEntity();
				result = entity.getContent();	
			}
			else {
				if (response.getEntity() != null)
					response.getEntity().getContent().close();
				errorFromServer = true;
				
				throw new IOException(statusLine.getReasonPhrase());
			}
			
		}
		catch (ClientProtocolException e) {
			errorFromServer = true;
		} catch (IOException e) {
			errorFromServer = true;
		}
		
		// return our object from json here
		if (returnType == null) {
			if (result != null) {
				try {
					result.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		else {
			
			BufferedInputStream mInputStream = new BufferedInputStream(result);
			InputStreamReader inputReader = new InputStreamReader(mInputStream);
			T parsed = null;
			
			try  {
				// Reads the body straight from the stream; malformed JSON gives null rather than
				// letting the exception escape the background thread.
				parsed = gson.fromJson(inputReader, returnType);
			}
			catch (JsonParseException e) {
				// if there is a parse error return null once the stream is closed
				parsed = null;
			}
			
			try {
				mInputStream.close();
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return parsed;
		}
	}
    
	@Override
    protected void onPostExecute(T result) {
    	super.onPostExecute(result);
    	
    	// When the flag is set the listener receives only the status code; no parsed result is
    	// passed on.
    	if (errorFromServer == true) {
    		listener.onRequestError(responseStatusCode);
    	}
    	else {
    		// without a return type there is nothing to cast
    		listener.onRequestComplete(responseStatusCode, returnType == null ? result : returnType.cast(result));
    	}
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	
    	// A cancel(true), such as one from APIRequestQueue, leads here instead of to
    	// onPostExecute, so the listener hears onRequestCancel.
    	listener.onRequestCancel();
    }
    
    private boolean validResponse(int statusCode) {
    	// 403 and 422 count as valid alongside 200 and 201, so their bodies are parsed and passed
    	// to onRequestComplete with that status code.
    	if (statusCode == 200 || statusCode == 201 || statusCode == 403 || statusCode == 422)
    		return true;
    	else
    		return false;
    }

}
