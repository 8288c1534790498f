/*
 * Lazily creates one shared Otto Bus under a class-level lock, so concurrent first calls receive
 * the same instance.
 */
package com.calridex.XYNetCarPassenger.controller.personcentre.activity;

import com.squareup.otto.Bus;

public class BusFactory {
	private static Bus bus = null;
	
	public static Bus getInstance()
	{
		synchronized (BusFactory.class) 
		{
	        if(bus == null)
	        {
	        	bus = new Bus();
	        }
		}
        return bus;
	}
}
