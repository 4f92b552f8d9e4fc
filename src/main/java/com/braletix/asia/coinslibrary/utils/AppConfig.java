package com.braletix.asia.coinslibrary.utils;

/**
 * Settings of the coins library. terminalId names this app as a terminal to the Beep top-up
 * gateway: BeepCard sends it in the "TerminalId" header of the balance and top-up sockets, so it
 * must not be null.
 */
public class AppConfig {
    public static String terminalId = "android";
}
