/*
 * Shared action that does nothing, for calls that require a () -> Unit.
 */
package com.galvivo.social

object NoOpAction : () -> Unit {
	override fun invoke() {}
}
