/*
 * Callback that receives a task's result as a String on completion.
 */
package com.melrenex.drappointmentgermanlite.utils;

public interface IAsyncTaskServerConnection<Result>  {
	public void onTaskComplete(String result);
}
