package com.misarel.genlib.util;

/**
 * This class implements utility functions for non-gui
 * based string and string buffer functions.
 */
public class StringUtility {
	
	/**
	 * This method replaces all occurrances of the specified old string with the supplied new string value.
	 */
	public static String replaceSubstring(String str,String oldStr,String newStr) {
		// A null or empty str, a null or empty oldStr, or a null newStr returns str unchanged.
		if( str==null||str.length()<=0 )
			return str;

		if( oldStr==null||newStr==null||oldStr.length()<=0 )
			return str;
		
		String result=new String(str);

		int oldLength=oldStr.length();
		// Searching resumes after the inserted text so it is not matched again.
		int from=0;
		
	    // from moves past each insert, so replacing "a" with "aa" in "aba" yields "aabaa" instead
	    // of looping.
	    for( int idx=result.indexOf(oldStr);idx!=-1;idx=result.indexOf(oldStr,from) ) {
	    	if( idx==0 ) {
	    		result=newStr+result.substring(oldLength);
	    		from=newStr.length();
	    		
	    		continue;
			} else {
				String part1=result.substring(0,idx);
				String part2="";
				
				if( part1.length()+oldLength<result.length() )
					part2=result.substring(part1.length()+oldLength);
				
				result=part1+newStr+part2;
				from=idx+newStr.length();
				
				continue;
			}
		}

		return result;
	}
}
