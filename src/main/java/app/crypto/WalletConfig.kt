/*
 * Holds per-wallet settings read from JSON by Gson. Each @SerializedName links a snake_case key to
 * a field, and a field whose key is missing keeps the default shown. @JvmField makes each property
 * a plain public field for Java callers.
 */
package app.crypto

import com.google.gson.annotations.SerializedName

class WalletConfig {
	@JvmField var name: String = ""

	@SerializedName("long_name")
	@JvmField var longName: String = ""

	@SerializedName("should_show")
	@JvmField var shouldShow: Boolean = true

	@SerializedName("decimal_digits")
	@JvmField var decimalDigits: Int = 8

	@SerializedName("extended_decimal_digits")
	@JvmField var extendedDecimalDigits: Int = 8

	@SerializedName("external_wallet_creation_put_url")
	@JvmField var externalWalletCreationPutUrl: String = ""

	@SerializedName("internal_wallet_creation_post_url")
	@JvmField var internalWalletCreationPostUrl: String = ""

	@SerializedName("external_wallet_creation_sell_order_outlet")
	@JvmField var externalWalletCreationSellOrderOutlet: String = ""

	@SerializedName("internal_address_check_url")
	@JvmField var internalAddressCheckUrl: String = ""

	@SerializedName("keypath_for_is_internal_flag")
	@JvmField var keypathForIsInternalFlag: String = ""

	@SerializedName("address_keypath_for_internal_transfer")
	@JvmField var addressKeypathForInternalTransfer: String = ""

	@SerializedName("address_keypath_for_external_transfer")
	@JvmField var addressKeypathForExternalTransfer: String = ""

	/**
	 * This is the only string field whose default is not empty: it falls back to "address" when
	 * the key is absent.
	 */
	@SerializedName("address_keypath_for_receive_from_put")
	@JvmField var addressKeypathForReceiveFromPut: String = "address"

	@SerializedName("sell_order_outlet_id")
	@JvmField var sellOrderOutletId: String = ""

	@SerializedName("cashout_fees_url")
	@JvmField var cashoutFeesUrl: String = ""

	@SerializedName("blockchain_link_provider")
	@JvmField var blockchainLinkProvider: String = ""

	@SerializedName("index")
	@JvmField var index: Int = 0
}
