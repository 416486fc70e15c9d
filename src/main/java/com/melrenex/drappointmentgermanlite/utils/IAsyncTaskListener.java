/*
 * Callback that receives a task's JSONArray result on completion.
 */
package com.melrenex.drappointmentgermanlite.utils;

import org.json.JSONArray;

public interface IAsyncTaskListener<Result>  {
	public void onTaskComplete(JSONArray result);
}
