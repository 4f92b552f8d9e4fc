package app.crypto

/**
 * Equality and copy() cover all six strings.
 */
data class WalletCopy(
	val receiveTitle: String,
	val receiveWarning: String,
	val receiveNotice: String,
	val receiveInstructions: String,
	val receiveAction: String,
	val sendWarning: String
)
