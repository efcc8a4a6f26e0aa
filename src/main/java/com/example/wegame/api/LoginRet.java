/*
 * Result record sent to native code: success fills uin, nickName and token, errors fill desc, and
 * a verify-code result fills the image and its length. Strings that are never set stay "".
 */
package com.example.wegame.api;

import java.util.Vector;

public class LoginRet
{
    public int flag = 0;
    public String desc = "";
    public int platform = 0;
    public String open_id = "";
    public Vector <TokenRet> token = new Vector<TokenRet>();
    public byte[] verify_code_img ;
    public int verify_code_img_len;
    
    public long uin;
    public String nickName;
    
	public String user_id = "";
	public String pf ="";
	public String pf_key = "";
};
