/*
 * One token entry: a type code, its hex value and an expiry, which is 0 when the source gives
 * none.
 */
package com.example.wegame.api;

public class TokenRet {
	public int type = 0;
    public String value = "";
    public int expiration = 0;
    
    public TokenRet(int t, String val, int expire)
    {
    	this.type = t;
    	this.value = val;
    	this.expiration = expire;
    }
    public TokenRet()
    {
    	
    }
    
}
