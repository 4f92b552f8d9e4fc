/*
 * Describes one input field of an outlet: its value, display hints, validation pattern, lock flag
 * and sort position. Static factories build the common variants, and key is what Outlet uses to
 * index the field.
 */
package com.braletix.asia.coinslibrary.outlets;

public class OutletField implements java.io.Serializable
{
	public String key;
	public String value;
	public String type;
	public String label;
	public String hint;
	public String placeholder;
	public String pattern;
	public String format;
	public boolean locked;
	public int position;

	public OutletField( String fieldName )
	{
		this.fieldName = fieldName;
		this.key = fieldName;
	}

	public static OutletField create( String fieldName, String fieldValue )
	{
		OutletField field = new OutletField( fieldName );
		field.value = fieldValue;

		return field;
	}

	public static OutletField createLocked( String fieldName, String fieldValue )
	{
		OutletField field = new OutletField( fieldName );
		field.value = fieldValue;
		field.locked = true;

		return field;
	}

	public static OutletField createWithKey( String fieldName, String fieldKey )
	{
		OutletField field = new OutletField( fieldName );
		// Replaces the key the constructor copied from fieldName, so the name survives only in the
		// private field.
		field.key = fieldKey;

		return field;
	}

	public OutletField( String fieldName, String fieldLabel, String fieldPattern, boolean isLocked )
	{
		this.fieldName = fieldName;
		// Unlike the one-argument constructor, key comes from the second argument, not from
		// fieldName.
		this.key = fieldLabel;
		this.pattern = fieldPattern;
		this.locked = isLocked;
	}

	private String fieldName;
}
