/*
 * Pairs a double value with an int index and orders pairs by value, then by index, so pairs with
 * equal values still sort in a fixed order.
 */
package cma;

import java.util.Comparator;

class IntDouble implements Comparator<IntDouble>
{
	// a 'mixed type' class to store some data
	
	int i;
	double val;	

	public IntDouble(double val, int i) 
	{ 
		this.val = val; this.i = i; 
		
	}
	
	public IntDouble(double val) { this.val = val; }
	
	public IntDouble() { }

	/**
	 * A tie on val falls back to i, e.g. (2.0, 3) sorts before (2.0, 5); a NaN val fails both
	 * value tests and so is compared by index alone.
	 */
	public int compare(IntDouble o1, IntDouble o2) 
	{
	    if (o1.val < o2.val) 
	    {
	        return -1;
	    }
	    else if (o1.val > o2.val)
	    {
	        return 1;
	    }
	    else 
	    {
	        if(o1.i < o2.i)
	            return -1;
	        else if(o1.i > o2.i)
	            return 1;
	        else
	            return 0;
	     }
	}
	
	/**
	 * Two pairs count as equal only when compare finds both val and i the same.
	 */
	public boolean equals(IntDouble o1, IntDouble o2)
	{
	    if (o1.compare(o1, o2) == 0)
	    {
	        return true;
	    }
	    else 
	    {
	       return false;
	    }
	}
}
