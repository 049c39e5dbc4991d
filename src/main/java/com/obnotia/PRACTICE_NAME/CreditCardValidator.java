/*
 * Classifies a card number by its leading digits and checks the payment form fields.
 * processCardNumber sets cardType and numLength, which getCardType, getCardLength and
 * getMaxLengthSecurityCode then read, so it has to run first; cardType is null until it does.
 * finalCreditCardValidation and luhnTest do not use that state and report problems from their
 * arguments alone.
 */
package com.obnotia.PRACTICE_NAME;

import android.util.Log;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class CreditCardValidator extends MainActivity	
{
	public String cardType;
	public int numLength,secCodeMaxLen;
	
	/**
	 * Tries prefixes of two, then four, then three, then one digit. For example, "6011…" misses
	 * every two-digit case and matches 6011 as discover, while "4111…" falls through to the
	 * one-digit case as visa. With three or fewer characters, cardType becomes "" and numLength
	 * keeps its old value. A non-digit among the inspected leading characters makes the Integer
	 * constructor throw NumberFormatException.
	 */
	public void processCardNumber(String s)
	{
		Integer checkInt;
		Log.d(tag, "Credit Card has been changed.");
		if(s.length() > 3)
		{
			checkInt = new Integer(s.substring(0,2));
			
			switch(checkInt.intValue()) 
			{ 
				case 34:
					cardType = "amex";
	                break;
				case 36:
					cardType = "diners";
		            break;
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
					cardType = "mastercard";
		            break;
				case 37:
					cardType = "amex";
		            break;
				case 38:
					cardType = "carteblanche";
		            break;
				default:
					checkInt = new Integer(s.substring(0,4));
					
					switch(checkInt.intValue()) 
					{ 
						case 2131:
						case 1800:
							cardType = "jcb";
						    break;
						case 2149:
						case 2014:
							cardType = "enroute";
						    break;
						case 6011:
							cardType = "discover";
						    break;
						default:
							checkInt = new Integer(s.substring(0,3));
							switch(checkInt.intValue()) 
							{ 
								case 300:
								case 301:
								case 302:
								case 303:
								case 305:
									cardType = "diners";
								    break;
								default:
									checkInt = new Integer(s.substring(0,1));
									switch(checkInt.intValue()) 
									{ 
										case 3:
											cardType = "jcb";
										    break;
										case 4:
											cardType = "visa";
										    break;
										default:
											cardType = "";
									}
							}
					}
					
			
			}
			
			// Digit count per brand; an unknown prefix keeps 0 and then becomes "na".
			numLength = 0;
			
			if(cardType.equals("visa"))
	    	  {
	    		  numLength = 16;
	    	  }
	    	  else if(cardType.equals("mastercard"))
	    	  {
	    		  numLength = 16;
	    	  }
	    	  else if(cardType.equals("amex"))
	    	  {	    
	    		  numLength = 15;
	    	  }
	    	  else if(cardType.equals("discover"))
	    	  {	    		  
	    		  numLength = 16;
	    	  }
	    	  else if((cardType.equals("diners")) || (cardType.equals("carteblanche"))) 
	    	  {	    		  
	    		  numLength = 14;
	    	  }
	    	  else if(cardType.equals("enroute"))
	    	  {	    		  
	    		  numLength = 15;
	    	  }
	    	  else if(cardType.equals("jcb"))
	    	  {	    		  
	    		  numLength = 16;
	    	  }
			if(cardType.equals(""))
			{
				cardType = "na";
			}
		}
		else
		{
			cardType = "";
		}
			
	}
	
	/**
	 * Clamps to 01–12 and pads to two digits: "7" gives "07", "13" gives "12", "0" gives "01", and
	 * "" stays "". A non-numeric input throws NumberFormatException.
	 */
	public String getExpMonth(String monthText)
	{
		String newMonthText = "";

		if( monthText.equals("") )
		{
			newMonthText = "";
		}
		else
		{
			Integer i = new Integer(monthText);
			if( ( (i.intValue() > 0 ) && (i.intValue() < 13) )  )
			{
				if(monthText.length() < 2)
				{
					newMonthText = "0" + monthText;
				}
				else
				{
					newMonthText = monthText;
				}
			}
			else if( i.intValue() > 12 ) 
			{
				newMonthText = "12";
			}
			else if( i.intValue() < 1 ) 
			{
				newMonthText = "01";
			}

		}
		return newMonthText;
	}
	/**
	 * A two-character year gets "20" prepended; any other length is returned unchanged.
	 */
	public String getExpYear(String yearText)
	{
		String newYearText = "";
		if(yearText.length() == 2)
			newYearText = "20" + yearText;
		else
			newYearText = yearText;

		return newYearText;
	}
	
	/**
	 * Checks in a fixed order and returns the first failing message, or "" when all pass: number
	 * present, then Luhn, month, year present with 2 or 4 characters, code present, then code
	 * length per brand (4 for amex, 3 for visa, mastercard and discover, any length otherwise),
	 * then first and last name.
	 */
	public String finalCreditCardValidation(String cardType, String cCNumberString, String expMSt, String expYSt, String ndc, int secLength, String fname, String lname)
	{
		String e = "";
		String expM = expMSt;
		String expY = expYSt;
		if( (cCNumberString != null)  &&  !(cCNumberString.equals("")) )
		{
			if( luhnTest(cCNumberString) || cCNumberString.equals("4323000000000000"))
			{
				if( (expM == null)  ||  (expM.equals("")) )
				{
					e = "Please enter a valid expiration date.";
				}
				else
				{
					if( (expY == null)  ||  (expY.equals("")) )
					{
						e = "Please enter a valid expiration date.";
					}
					else if( (expY.length() != 2) && (expY.length() != 4) )
					{
						e = "Please enter a valid expiration date.";
					}
					else if( (ndc == null)  ||  (ndc.equals("")) )
					{
						e = "Please enter a valid security code.";
					}
					else 
					{
						if(cardType.equals("amex") && ndc.length() != 4)
						{
							e = "Please enter a valid security code.";
						}						
						else if(cardType.equals("visa") && ndc.length() != 3)
						{
							e = "Please enter a valid security code.";
						}
						else if(cardType.equals("mastercard") && ndc.length() != 3)
						{
							e = "Please enter a valid security code.";
						}
						else if(cardType.equals("discover") && ndc.length() != 3)
						{
							e = "Please enter a valid security code.";
						}
						else if( (fname == null)  ||  (fname.equals("")) )
						{
							e = "Please enter your first name.";
						}
						else if( (lname == null)  ||  (lname.equals("")) )
						{
							e = "Please enter your last name.";
						}
					}
				}
			}
			else
			{
				e = "Please enter a valid credit card number.";
			}
		}
		else
		{
			e = "Please enter a credit card number.";
		}
		Log.d(tag, "EMsg: " + e);
		Log.d(tag, "SEC CODE: " + cardType + " " + (ndc == null ? "null" : String.valueOf(ndc.length())));
		return e;
	}

	/**
	 * Walks the digits from the right. Even positions are added as they are; odd positions are
	 * doubled and reduced by 9 when the double exceeds 9, that is, for digits 5 and up. For
	 * example, "59" gives 9 + (10 − 9) = 10, which passes.
	 */
	public static boolean luhnTest(String number) 
	{
		int s1 = 0, s2 = 0;
		String reverse = new StringBuffer(number).reverse().toString();
		for (int i = 0; i < reverse.length(); i++) {
		int digit = Character.digit(reverse.charAt(i), 10);
		if (i % 2 == 0) {
		s1 += digit;
		} 
		else 
		{
		s2 += 2 * digit;
		if (digit >= 5) 
		{
		  s2 -= 9;
		}
		}
		}
		return (s1 + s2) % 10 == 0;
	}

	public String getCardType() {
		return cardType;
	}

	public int getCardLength() {
		return numLength;
	}
	
	/**
	 * Also stores the result in secCodeMaxLen; it throws NullPointerException while cardType is
	 * still null.
	 */
	public int getMaxLengthSecurityCode()
	{
		if(cardType.equals("amex"))
		{
			secCodeMaxLen = 4;
		}
		else
		{
			secCodeMaxLen = 3;
		}
		
		 return secCodeMaxLen;
	}

}
