package app.useractivity.api;

import j.e.b_2;

import java.util.Map;

import r.l0.o_2;

/**
 * Takes the string map from ValidateActivityTask.params; a null map is passed through unchanged.
 */
public interface ValidateActivityApi {
    @o_2("https://api.exchange.example/v4/user-activities/validate")
    b_2 validateActivity(@r.l0.a Map<String, String> body);
}
