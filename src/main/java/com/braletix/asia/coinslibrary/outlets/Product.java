/*
 * A purchasable item with amount and currency. Both factories build "Load" products with an empty
 * label and code, from a Denomination or from an amount string.
 */
package com.braletix.asia.coinslibrary.outlets;

import java.io.Serializable;
import java.math.BigDecimal;
import app.model.outlet.Denomination;

public class Product implements Serializable
{
	public String sku;
	public String label;
	public String code;
	public BigDecimal amount;
	public String currency;
	public String description;
	public String type;
	public String imageUrl;
	int count;

	public static Product fromDenomination( Denomination denomination )
	{
		Product product = new Product();
		product.count = 0;
		product.label = "";
		product.code = "";
		product.amount = denomination.amount;
		product.type = "Load";
		product.currency = denomination.currency;

		return product;
	}

	public static Product fromAmount( String amount, String currency )
	{
		Product product = new Product();
		product.count = 0;
		product.label = "";
		product.code = "";
		// BigDecimal(String) keeps the given scale, so "5.00" stays 5.00; a non-numeric string
		// throws NumberFormatException.
		product.amount = new BigDecimal( amount );
		product.type = "Load";
		product.currency = currency;

		return product;
	}

	public final boolean isLoad()
	{
		// Both factories set type to "Load", so their products answer true.
		return type.equals( "Load" );
	}
}
