/*
 * Holds request tasks newest-first; removing or clearing cancels each task before dropping it from
 * the list.
 */
package com.dorbevan.api;

import android.os.AsyncTask;

import java.util.ArrayList;

public class APIRequestQueue {
	
	private ArrayList<APIRequestTask<?>> mTaskQueue;
	
	public APIRequestQueue() {
		mTaskQueue = new ArrayList<APIRequestTask<?>>();
	}

	/*
	 * Add new task to front of queue.
	 */
	public void addToQueue(APIRequestTask<?> task) {
		mTaskQueue.add(0, task);
	}

	public void removeFromQueue(int pos) {
		mTaskQueue.get(pos).cancel(true);
		mTaskQueue.remove(pos);		
	}
	
	public void clearQueue() {
		for(APIRequestTask<?> task : mTaskQueue) {
			task.cancel(true);
		}
		
		mTaskQueue.clear();
	}
	
	public AsyncTask.Status getStatus() {
		return getCurrentTask().getStatus();
	}
	
	public APIRequestTask<?> getCurrentTask() {
		// Index 0 is the most recently added task; an empty queue throws IndexOutOfBoundsException
		// here and in getStatus.
		return mTaskQueue.get(0);
	}

}
