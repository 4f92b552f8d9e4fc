package app.crypto

import com.google.gson.annotations.SerializedName

/**
 * Gson can build this through the no-arg constructor, so any key missing from the JSON keeps the
 * default given here.
 */
class WalletConfig {
	var name: String = ""

	@SerializedName("long_name")
	var longName: String = ""

	@SerializedName("should_show")
	var shouldShow: Boolean = true

	@SerializedName("decimal_digits")
	var decimalDigits: Int = 8

	@SerializedName("extended_decimal_digits")
	var extendedDecimalDigits: Int = 8

	@SerializedName("external_wallet_creation_put_url")
	var externalWalletCreationPutUrl: String = ""

	@SerializedName("internal_wallet_creation_post_url")
	var internalWalletCreationPostUrl: String = ""

	@SerializedName("external_wallet_creation_sell_order_outlet")
	var externalWalletCreationSellOrderOutlet: String = ""

	@SerializedName("internal_address_check_url")
	var internalAddressCheckUrl: String = ""

	@SerializedName("keypath_for_is_internal_flag")
	var keypathForIsInternalFlag: String = ""

	@SerializedName("address_keypath_for_internal_transfer")
	var addressKeypathForInternalTransfer: String = ""

	@SerializedName("address_keypath_for_external_transfer")
	var addressKeypathForExternalTransfer: String = ""

	/**
	 * Unlike the other keypaths, this one falls back to "address" rather than empty.
	 */
	@SerializedName("address_keypath_for_receive_from_put")
	var addressKeypathForReceiveFromPut: String = "address"

	@SerializedName("sell_order_outlet_id")
	var sellOrderOutletId: String = ""

	@SerializedName("cashout_fees_url")
	var cashoutFeesUrl: String = ""

	@SerializedName("blockchain_link_provider")
	var blockchainLinkProvider: String = ""

	@SerializedName("index")
	var index: Int = 0
}
