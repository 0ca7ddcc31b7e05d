package com.gallanex.model

import androidx.annotation.DrawableRes

/**
 * One voice effect: index is the FmodPlayer.FPlayerEffect ordinal.
 */
data class EffectModel(
    val index: Int,
    val name: String?,
    @DrawableRes val iconRes: Int,
    val isPremium: Boolean = false
)
