package com.just.agentweb;

/**
 * Stand-in for AgentWeb (a WebView wrapper), which the registry does not serve. The app only declares a
 * field of this type, so the class is empty.
 */
public class AgentWeb {
}
