/*
 * Wraps a string array in a private field, keeping the given reference.
 */
package pribevan.marssdk.value;

/**
 * 字串陣列值包裝器
 */
public class StringArrayHolder {
	private String[] values;
	
	public StringArrayHolder(String[] v){
		values = v;
	}
}
