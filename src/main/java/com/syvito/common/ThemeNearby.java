package com.syvito.common;

/**
 * Theme built from every listing and event, leaving out far-future events.
 */
public class ThemeNearby extends Theme
{
	public ThemeNearby()
	{
		// let superclass get ready
		super();
		
		// setup the locations
		this.setup();
	}
	
	private void setup()
	{
		for(Location l : LocationManager.instance().getLocations())
		{
			// always allow listings and events
			if(l.isLType(AbstractDAB.LTYPE_LISTING) || l.isLType(AbstractDAB.LTYPE_EVENT))
			{
				// but if it's an event, we need it NOT to be in the far future
				if(l.isEvent() && l.isFarFuture())
					continue;
				
				this.addLocation(l);
			}
		}
		
		// now order the locations
		this.orderLocations();
		this.truncateLocations(25);
	}
}
