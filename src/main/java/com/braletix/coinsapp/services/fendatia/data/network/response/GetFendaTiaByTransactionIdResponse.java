/*
 * Holds the array of red envelope records that Gson reads from the "red-envelopes" JSON key;
 * angPaos stays null when that key is missing.
 */
package com.braletix.coinsapp.services.fendatia.data.network.response;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;
import com.google.gson.annotations.SerializedName;

import app.outlet.network.OutletCache;

public class GetFendaTiaByTransactionIdResponse extends OutletCache {

	@SerializedName("red-envelopes")
	public RedEnvelopeDto[] angPaos;


	public RedEnvelopeDto[] getAngPaos() {
		return angPaos;
	}

	public void setAngPaos(RedEnvelopeDto[] angPaos) {
		this.angPaos = angPaos;
	}
}
