/*
 * Holds one value tagged as integer, double or text, and turns text into a number where it can.
 * tryParse tries in turn a plain integer, a double, true or false, 0b and 0x prefixes, and finally
 * MathParser, stopping at the first that succeeds. cast widens numbers to double or text, and
 * equalsAsString compares two values by their text form.
 */
package com.renvovan.wubbi.cbp;

import java.math.BigDecimal;

public class Value
{
	public static final Value ZERO = new Value(0);
	public static final Value ONE = new Value(1);
	
	public static final int INTEGER = 1;
	public static final int DOUBLE = 2;
	public static final int ESTRING = 3;
	
	/**
	 * One of INTEGER, DOUBLE or ESTRING; 0 only while the Object constructor is still choosing.
	 */
	private int type;
	private Object value;
	
	
	public Value(Integer value)
	{
		this.type = INTEGER;
		this.value = value;
	}
	
	public Value(Double value)
	{
		this.type = DOUBLE;
		this.value = value;
	}
	
	public Value(EString value)
	{
		this.type = ESTRING;
		this.value = value;
	}
	
	/**
	 * Any other type, null included, is stored as the text of String.valueOf, so a Long 5 becomes
	 * the text "5".
	 */
	public Value(Object value)
	{
		if (value instanceof Integer) { this.type = INTEGER; }
		else if (value instanceof Double) { this.type = DOUBLE; }
		else if (value instanceof EString) { this.type = ESTRING; }
		
		this.value = value;
		
		if (this.type == 0)
		{
			this.type = ESTRING;
			this.value = new EString(String.valueOf(this.value));
		}
	}
	
	
	public boolean isInteger()
	{
		if (this.type == INTEGER) { return true; }
		return false;
	}
	
	public boolean isDouble()
	{
		if (this.type == DOUBLE) { return true; }
		return false;
	}
	
	public boolean isText()
	{
		if (this.type == ESTRING) { return true; }
		return false;
	}
	
	
	public Object getValue()
	{
		return this.value;
	}
	
	
	/**
	 * Only numbers can be true: any non-zero integer or double, NaN included; text is always
	 * false, even "true" before tryParse.
	 */
	public boolean isTrue()
	{
		if (this.type == INTEGER) { if ((int)this.value != 0) { return true; } else { return false; } }
		else if (this.type == DOUBLE) { if ((double)this.value != 0.0d) { return true; } else { return false; } }
		return false;
	}
	
	
	public void tryParse()
	{ tryParse(true); }
	
	/**
	 * A value that is already a number is left as it is. " 12 " becomes 12, "2.5" a double, "TRUE"
	 * 1 and "0x1F" 31; other text goes to MathParser unless doMathConversion is false, and stays
	 * text if that returns null.
	 */
	public void tryParse(boolean doMathConversion)
	{
		if (this.type == 0) { this.type = ESTRING; }
		
		String asString = value.toString();
		
		if (this.type == ESTRING)
		{
			// parseInt needs the trim; parseDouble below ignores surrounding whitespace by itself.
			try { this.value = Integer.parseInt(asString.trim()); this.type = INTEGER; }
			catch (NumberFormatException e) {}
		}
		
		if (this.type == ESTRING)
		{
			try { this.value = Double.parseDouble(asString); this.type = DOUBLE; }
			catch (NumberFormatException e) {}
		}
		
		if (this.type == ESTRING)
		{
			if (asString.equalsIgnoreCase("false")) { this.value = 0; this.type = INTEGER; }
			else if (asString.equalsIgnoreCase("true")) { this.value = 1; this.type = INTEGER; }
		}
		
		if (this.type == ESTRING)
		{
			if (asString.startsWith("0b") && asString.length() > 2)
			{
				try
				{ this.value = Integer.parseInt(asString.substring(2), 2); this.type = INTEGER; }
				catch (NumberFormatException e) {}
			}
			else if (asString.startsWith("0x") && asString.length() > 2)
			{
				try
				{ this.value = Integer.parseInt(asString.substring(2), 16); this.type = INTEGER; }
				catch (NumberFormatException e) {}
			}
		}
		
		if (doMathConversion && this.type == ESTRING)
		{
			Value alternative = MathParser.parseExpression(asString);
			if (alternative != null)
			{
				this.type = alternative.type;
				this.value = alternative.value;
			}
		}
	}
	
	public void tryParseNonDecimal()
	{
		// Runs the full parse first, so only values that are still text reach the prefix checks
		// below.
		tryParse();
		if (this.type == ESTRING)
		{
			String s = this.value.toString();
			if (s.startsWith("0b") && s.length() > 2)
			{
				try
				{ this.value = Integer.parseInt(s.substring(2), 2); this.type = INTEGER; }
				catch (NumberFormatException e) {}
			}
			else if (s.startsWith("0x") && s.length() > 2)
			{
				try
				{ this.value = Integer.parseInt(s.substring(2), 16); this.type = INTEGER; }
				catch (NumberFormatException e) {}
			}
		}
	}
	
	/**
	 * A same-type cast wraps the same object in a new Value; integer to double or text and double
	 * to text are converted, and every other pair returns null.
	 */
	public Value cast(int targetType)
	{
		if (targetType == this.type)
		{
			return new Value(this.value);
		}
		
		if (this.type == INTEGER)
		{
			if (targetType == DOUBLE)
			{
				Integer i = (Integer)value;
				Double d = i.doubleValue();
				return new Value(d);
			}
			else if (targetType == ESTRING)
			{
				Integer i = (Integer)value;
				EString e = new EString(i.toString());
				return new Value(e);
			}
		}
		else if (this.type == DOUBLE)
		{
			if (targetType == ESTRING)
			{
				Double d = (Double)value;
				// Uses Double.toString, not the plain form of toString(), so 3.0E9 stays "3.0E9"
				// here.
				EString e = new EString(d.toString());
				return new Value(e);
			}
		}
		return null;
	}
	
	
	public String toString()
	{
		if (this.type == DOUBLE && Double.isFinite((Double) this.value))
		{
			// BigDecimal avoids exponent form, so 3.0E9 prints as "3000000000". NaN and Infinity
			// have no such form and print as they are.
			return new BigDecimal(this.value.toString()).toPlainString();
		}
		else
		{
			return this.value.toString();
		}
	}
	
	public boolean equalsAsString(Value v)
	{
		if (v == null) { return false; }
		// Integer 3 equals the text "3", but double 3.0 does not, since it casts to "3.0".
		Value a = this.cast(ESTRING);
		Value b = v.cast(ESTRING);
		return ((EString)a.value).toString().equals(((EString)b.value).toString());
	}
}
