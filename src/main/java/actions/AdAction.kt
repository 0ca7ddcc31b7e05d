/*
 * Follow-up actions that AdStateManager keeps as pending once a full-screen ad ends.
 */
package actions

enum class AdAction {
    RATE
}
