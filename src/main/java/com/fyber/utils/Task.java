package com.fyber.utils;

/**
 * A piece of work handed to Fyber.getConfigs().execute.
 */
public abstract class Task implements Runnable {
}
