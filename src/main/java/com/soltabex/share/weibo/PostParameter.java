/*
 * A name/value pair for an HTTP request, ordered and compared by name, then by value.
 */
package com.soltabex.share.weibo;

/** Data class representing HTTP POST parameter */
public class PostParameter implements Comparable<PostParameter>{
    public String mName;
    public String mValue;
    
    public PostParameter(String name, String value) {
        this.mName = name;
        this.mValue = value;
    }

	/**
	 * Orders by name, then by value when names are equal. A null field on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(PostParameter anotherPostParameter) {
		 int compared;
         compared = mName.compareTo(anotherPostParameter.mName);
         if (0 == compared) {
             compared = mValue.compareTo(anotherPostParameter.mValue);
         }
         return compared;
	}
	
    /**
     * Equal exactly when both names and both values match, the same fields compareTo uses.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof PostParameter) {
        	PostParameter that = (PostParameter)obj;
            return this.mName.equals(that.mName) && this.mValue.equals(that.mValue);
        }
        return false;
    }
}
