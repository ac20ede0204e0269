/*
 * Lifecycle states shared by both ad managers, each of which exposes one as Compose state.
 */
package com.pelrofen.neonweb.ui

enum class RewardedAdState {
    IDLE,
    LOADING,
    READY,
    SHOWING,
    ERROR,

    // The ad unit id is malformed, so nothing is ever requested.
    UNAVAILABLE,
}
