package com.braletix.coinsapp.services.fendatia.data.network.response;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;
import com.google.gson.annotations.SerializedName;

import app.outlet.network.OutletCache;

/**
 * Gson fills fendaTia from the "red-envelope-preview" JSON key; it stays null when the key is
 * absent.
 */
public class FendaTiaPreviewResponse extends OutletCache {

	@SerializedName("red-envelope-preview")
	public RedEnvelopeDto fendaTia;

	public RedEnvelopeDto getFendaTia() {
		return fendaTia;
	}

	public void setFendaTia(RedEnvelopeDto fendaTia) {
		this.fendaTia = fendaTia;
	}
}
