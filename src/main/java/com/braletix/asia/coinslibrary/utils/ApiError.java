/*
 * Carries an error's code, message and details; the constructor sets only code and message,
 * leaving details null.
 */
package com.braletix.asia.coinslibrary.utils;

import java.io.Serializable;

public class ApiError implements Serializable
{
    public String code;
    public String message;
    public String details;

    public ApiError(String code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
