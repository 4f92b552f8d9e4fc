package app.wallet.core.main;

import java.io.Serializable;

/**
 * The per-item cart client that each GiftCardCart holds. It travels with the cart item inside
 * intents, so it is Serializable and holds no connection state. No caller sends a cart request
 * through it yet (gift card orders go through GiftCardOrderActivity's own requests).
 */
public class CartApi implements Serializable {
}
