/*
 * Holds one outlet's settings as public fields, with helpers over two of them: a map of input
 * fields keyed by each field's key, and an ordered history list. Outlets sort by name. Products
 * are grouped by a string key, and one helper looks up the list stored under the key "".
 */
package com.braletix.asia.coinslibrary.outlets;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import app.model.outlet.Denomination;

public class Outlet implements Serializable, Comparable
{
	public String id;
	public String name;
	public String iconUrl;
	public String logoUrl;
	public String regionCode;
	public String countryCode;
	public LinkedList< Denomination > denominations;
	/**
	 * Keyed by OutletField.key, so addField replaces any earlier field with the same key.
	 */
	public HashMap< String, OutletField > fields = new HashMap< String, OutletField >();
	public boolean isEmailRequired;
	public String disclaimerNotice;
	public String disabledNotice;
	public String helpText;
	public String supportUrl;
	public BigDecimal fee;
	public BigDecimal surcharge;
	public BigDecimal exchangeRate;
	public BigDecimal commission;
	public String currency;
	public BigDecimal minimumAmount;
	public BigDecimal maximumAmount;
	public BigDecimal incrementAmount;
	public boolean isCardRequired;
	public boolean isPhoneRequired;
	public boolean isActive;
	public boolean isOpen;
	public boolean isRecommended;
	public boolean isTrusted;
	public boolean isDisabled;
	public int verificationLevel;
	public LinkedList< String > history = new LinkedList< String >();
	public HashMap< String, LinkedList< Product > > productsByGroup;
	public String notes;
	public String terms;
	public Date updatedAt;
	public String type;

	@Override
	public int compareTo( Object obj )
	{
		// The raw Comparable type forces this explicit check; ordering is case-sensitive
		// String.compareTo on name, so "Bank" sorts before "atm".
		if ( ! ( obj instanceof Outlet ) )
			throw new ClassCastException( "An Outlet object expected." );

		return name.compareTo( ( (Outlet) obj ).name );
	}

	public final void addField( OutletField field )
	{
		if ( fields != null )
			fields.put( field.key, field );
	}

	public final void setFieldValue( String key, String value )
	{
		// Only updates fields already added; an unknown key is ignored and no field is created.
		if ( fields != null && fields.containsKey( key ) )
			fields.get( key ).value = value;
	}

	public final String getFieldValue( String key )
	{
		// A missing key yields "", but a present field whose value was never set yields null.
		if ( fields != null && fields.get( key ) != null )
			return fields.get( key ).value;
		else
			return "";
	}

	public final List< OutletField > getSortedFields()
	{
		ArrayList< OutletField > sortedFields = new ArrayList< OutletField >( fields.values() );

		// Ascending by position; the sort is stable, so fields with equal positions keep the
		// HashMap's iteration order, which is unspecified.
		Collections.sort( sortedFields, new Comparator()
		{
			public int compare( Object field1, Object field2 )
			{
				Integer pos1 = ( (OutletField) field1 ).position;
				Integer pos2 = ( (OutletField) field2 ).position;

				return pos1.compareTo( pos2 );
			}
		} );

		return sortedFields;
	}

	public final void addHistoryEntry( String entry )
	{
		// "Load" entries go to the front and all others are appended: adding "A" then "Load" gives
		// ["Load", "A"].
		if ( entry.equals( "Load" ) )
			history.add( 0, entry );
		else
			history.add( entry );
	}

	public final LinkedList< Product > getDefaultProducts()
	{
		// Gives null, not an empty list, when the group is absent or empty.
		if ( productsByGroup != null && productsByGroup.size() > 0 && productsByGroup.get( "" ) != null && productsByGroup.get( "" ).size() > 0 )
			return productsByGroup.get( "" );
		else
			return null;
	}
}
