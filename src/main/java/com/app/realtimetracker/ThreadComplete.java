package com.app.realtimetracker;

/*
 * Interface to transfer a background task's result
 * to the class which started the task
 */

public interface ThreadComplete {
	
    /**
     * Called with the raw response text, which may be empty or null.
     */
    void processFinish(String output);
    void processYandexFinish(boolean result);

}
