package com.raltatia;

/** Listener a StatusPollingTask sets on the VideoPlayerHost it polls. */
public interface StatusPollListener {}
