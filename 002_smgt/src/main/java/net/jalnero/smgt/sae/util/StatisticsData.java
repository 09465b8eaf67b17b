package net.jalnero.smgt.sae.util;

import java.util.Map;

/**
 * This class represents a container for an arbitrary set of statistics
 * data that is represented by a Java Map.  It may be used to communicate
 * any statistic in the form

     Map<String,Object> data : {
                 key : String,
                 value : typed value (String, Integer, etc)
                 ...
     }
 *
 */

public class StatisticsData {

    // Data

    private final Map data;	// data is a Map

    public Map getData()				{ return data; }

    // Constructor

    public 
    StatisticsData(Map data) {
	// The map is held by reference, not copied, so later changes by the caller show up in
	// getData() and in any XML written from it.
	this.data = data;
    }

}
