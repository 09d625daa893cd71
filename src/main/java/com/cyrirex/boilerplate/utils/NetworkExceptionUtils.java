/*
 * Sorts exceptions into network and other failures, turns network failures into a fixed user
 * message, and passes only the others on to reportThrowable.
 */
package com.cyrirex.boilerplate.utils;

import android.content.Context;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkExceptionUtils {
	
	/**
	 * Returns the exception's own message, which can be null, unless it is a network exception.
	 */
	public static String getErrorMessage(Exception ex) {
		String message = ex.getMessage();
		if (NetworkExceptionUtils.isNetworkException(ex)) {
			message = NetworkErrorMessages.NETWORK_ERROR_MESSAGE;
		}
		return message;
	}

	/**
	 * SocketTimeoutException is checked on its own because it is not a SocketException subclass.
	 * Subclasses of the listed types also count, so SSL handshake failures and connection resets
	 * match too.
	 */
	public static boolean isNetworkException(Exception e) {
		if (e instanceof SocketTimeoutException) {
			return true;
		}
		if (e instanceof SocketException) {
			return true;
		}
		if (e instanceof ConnectTimeoutException) {
			return true;
		}
		if (e instanceof SSLException) {
			return true;
		}
		if (e instanceof UnknownHostException) {
			return true;
		}
		return false;
	}
	
	public static void reportThrowableFlagged(Context context, Throwable throwable, boolean shouldThrowException, String additioanalInfo) throws Exception{
		// Reporting is a no-op.
	}
	
	public static void reportThrowable(Context context, Throwable throwable, String additioanalInfo) {
		// Reporting is a no-op.
	}

	/**
	 * A null error is dropped before reporting.
	 */
	public static void reportError(Context context, Error error, String additioanalInfo){
		if (error != null) {
			reportThrowable(context, error, additioanalInfo);
		}
	}

	public static void reportNonNetworkException(Context context,
			Exception exception, String additioanalInfo) {
		// Network failures stop here, so only other exceptions reach reportThrowable.
		if (!NetworkExceptionUtils.isNetworkException(exception)) {
			reportThrowable(context, exception, additioanalInfo);
		}
	}

	public static class NetworkErrorMessages {
		public static final String NETWORK_ERROR_MESSAGE = "Error in Network. Please check your internet connection.";
	}
}
