/*
 * Logging contract with three levels: error, warning and plain messages.
 */
package com.cyrirex.boilerplate.utils;

public interface AppLogger{

	void logError(String message);
	void logWarning(String message);
	void log(String message);
}
