// Stand-in for the FeedAd SDK internals, which are not served; only the members this project calls. No ad service is reachable: no account registers, so no ad is ever requested.
package com.zalnenor.android.core;

public class StateMachine {
    public enum State {
        IDLE,
        REQUESTING,
        WAITING,
        PLAYING
    }

    private State state = State.IDLE;

    public State getState() {
        return state;
    }
}
