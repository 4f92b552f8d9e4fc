package com.braletix.coinsapp.services.fendatia.data.network.response;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;
import com.google.gson.annotations.SerializedName;

import app.outlet.network.OutletCache;

/**
 * Gson fills fendaTia from the "red-envelope" JSON key; it is null when the response omits that key.
 */
public class GetFendaTiaResponse extends OutletCache {

	@SerializedName("red-envelope")
	public RedEnvelopeDto fendaTia;


	public RedEnvelopeDto getFendaTia() {
		return fendaTia;
	}

	public void setFendaTia(RedEnvelopeDto fendaTia) {
		this.fendaTia = fendaTia;
	}
}
