/*
 * A language option: the code is saved and compared, the name is shown.
 */
package com.gallanex.model

data class Language(val code: String, val name: String)
