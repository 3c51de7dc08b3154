package com.ixtalix.healthycloud.stubserver;

/**
 * The host the app names, for absolute links in answers.
 */
final class Consts {
    static final String HOST = "http://203.0.113.10:8084";

    private Consts() {
    }
}
