/*
 * Serializable contract for verification records exposing a rejection comment.
 */
package com.braletix.asia.coinslibrary;

import java.io.Serializable;

public interface IdentityVerification extends Serializable {
    String getRejectComment();
}
