package com.galtebex.venueapplibrary.connectionmanager;

/**
 * A task that the endpoint runs on its own thread.
 */
public abstract class AbstractTask implements Runnable {
}
