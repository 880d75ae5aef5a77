/*
 * Narrows an untyped value to String, int or long and throws the checked TypeConvertException
 * whenever the runtime type does not match.
 */
package jatx.utils;

public class TypeConverter {

	public static String stringValue(Object obj) 
			throws TypeConvertException {
		
		if (obj instanceof String) {
			return (String)obj;
		} else {
			throw new TypeConvertException();
		}
	}
	
	public static int intValue(Object obj) 
			throws TypeConvertException {
		
		// Any Number is accepted and narrowed by its own intValue, so a Double of 3.9 becomes 3. A
		// null value fails the instanceof test and throws.
		if (obj instanceof Number) {
			return ((Number)obj).intValue();
		} else {
			throw new TypeConvertException();
		}
	}
	
	public static long longValue(Object obj) 
			throws TypeConvertException {
		
		if (obj instanceof Number) {
			return ((Number)obj).longValue();
		} else {
			throw new TypeConvertException();
		}
	}
	
	public static class TypeConvertException extends Exception {

		private static final long serialVersionUID = 3003298548837857503L;
	}
}
