/*
 * Carries one redemption record that Gson reads from a network response and exposes through a
 * plain getter and setter.
 */
package com.braletix.coinsapp.services.fendatia.data.network.response;

import com.braletix.coinsapp.services.fendatia.data.network.RedEnvelopeDto;
import com.google.gson.annotations.SerializedName;

import app.outlet.network.OutletCache;

/**
 * Wrapper class for response that gets mapped from the network API.
 */
public class RedeemFendaTiaResponse extends OutletCache {

	/**
	 * Gson matches this field to the "red-envelope-redemption" key; when the response lacks that
	 * key the field remains null.
	 */
	@SerializedName("red-envelope-redemption")
	public RedEnvelopeDto.RedEnvelopeRedemptionDto redEnvelopeRedemptionDto;


	public RedEnvelopeDto.RedEnvelopeRedemptionDto getRedEnvelopeRedemptionDto() {
		return redEnvelopeRedemptionDto;
	}

	public void setRedEnvelopeRedemptionDto(
			RedEnvelopeDto.RedEnvelopeRedemptionDto redEnvelopeRedemptionDto) {
		this.redEnvelopeRedemptionDto = redEnvelopeRedemptionDto;
	}
}
