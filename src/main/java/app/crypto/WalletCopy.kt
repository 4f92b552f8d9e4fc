/*
 * Immutable holder for six receive and send text strings, compared field by field.
 */
package app.crypto

data class WalletCopy(
	@JvmField val receiveTitle: String,
	@JvmField val receiveWarning: String,
	@JvmField val receiveNotice: String,
	@JvmField val receiveInstructions: String,
	@JvmField val receiveAction: String,
	@JvmField val sendWarning: String
)
