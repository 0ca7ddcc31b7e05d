/*
 * Process-wide singleton holding full-screen ad state; record both clears SHOWING and stores the
 * follow-up action.
 */
package com.gallanex.util

import actions.AdAction

/**
 * Whether a full-screen ad is up, and the follow-up actions recorded when one ends.
 */
class AdStateManager private constructor() {
    enum class AdState { IDLE, SHOWING }

    private var state = AdState.IDLE
    private var pendingAction: AdAction? = null

    /**
     * Overwrites without checks; any state may follow any other.
     */
    fun setState(state: AdState) {
        this.state = state
    }

    /**
     * The ad has ended (closed or failed): the state returns to IDLE and the action is kept as pending.
     */
    fun record(action: AdAction) {
        state = AdState.IDLE
        // Overwrites any earlier pending action, so only the latest is kept.
        pendingAction = action
    }

    companion object {
        @JvmStatic
        val instance = AdStateManager()
    }
}
