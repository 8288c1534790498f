/*
 * Orders SpecialLineAddressBean items by initial: "@" sorts before all others and "#" after all
 * others, equal initials give 0, and the rest use String.compareTo, so "B" comes before "C".
 */
package com.calridex.XYNetCarPassenger.controller.callcar.model;

import java.util.Comparator;

public class PinyinComparator2 implements Comparator<SpecialLineAddressBean> {

	@Override
	public int compare(SpecialLineAddressBean o1, SpecialLineAddressBean o2) {
		if(o1.getInitial().equals(o2.getInitial())){
            return 0;
        }else if(o1.getInitial().equals("@")||o2.getInitial().equals("#")){	
            return -1;  
        }else if(o1.getInitial().equals("#")||o2.getInitial().equals("@")){  
            return 1;  
        }else{  
            return o1.getInitial().compareTo(o2.getInitial());  
        }  
	}

}
