/*
 * Holds a single known URL scheme as a shared constant.
 */
package app.wallet.config;

/**
 * App configurations
 */
public interface WalletConfig {

    String[] knownSchemes = { "fcoinsasia" };
  }
