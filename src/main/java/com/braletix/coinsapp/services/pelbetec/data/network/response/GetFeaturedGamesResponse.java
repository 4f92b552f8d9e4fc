package com.braletix.coinsapp.services.pelbetec.data.network.response;

import com.braletix.coinsapp.services.pelbetec.data.network.GameDto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The game-credits asset file: the list of games, each with the outlets that sell its credits.
 */
public class GetFeaturedGamesResponse {

    @SerializedName("games")
    public List<GameDto> games;

    public List<GameDto> getGames() {
        return games;
    }
}
