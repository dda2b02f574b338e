/*
 * Serializable holder for the outcome of a network call: a payload object, an integer result, a
 * network-error flag and a message. These default to null, 0, false and an empty string until the
 * setters fill them.
 */
package com.valberex.fm.common;

import java.io.Serializable;

public class NetworkResponse implements Serializable
{
	private static final long serialVersionUID = 7562954472857344381L;
	
	private Object mObject;
	private int mResult = 0;
	private boolean mNetworkError = false;
	private String mMessage = "";
	
	public Object getObject() {
		return mObject;
	}
	
	public void setObject( Object object ) {
		mObject = object;
	}
	
	public int getResult() {
		return mResult;
	}
	
	public void setResult( int result ) {
		mResult = result;
	}

	public boolean isNetworkError() {
		return mNetworkError;
	}

	public void setNetworkError( boolean networkError ) {
		mNetworkError = networkError;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public void setMessage( String message ) {
		mMessage = message;
	}

}
