/*
 * Orders CityAreaBean items by initial: equal initials give 0, "@" goes first, "#" goes last, and
 * other initials follow String.compareTo order.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.util.Comparator;

public class PinyinComparator1 implements Comparator<CityAreaBean> {

	@Override
	public int compare(CityAreaBean o1, CityAreaBean o2) {
		if(o1.getInitial().equals(o2.getInitial())){
            return 0;
        }
		if(o1.getInitial().equals("@")||o2.getInitial().equals("#")){	
            return -1;  
        }else if(o1.getInitial().equals("#")||o2.getInitial().equals("@")){  
            return 1;  
        }else{  
            return o1.getInitial().compareTo(o2.getInitial());  
        }  
	}

}
