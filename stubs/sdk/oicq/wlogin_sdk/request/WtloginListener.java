/*
 * Part of the stand-in for the WTLogin sign-in SDK (see WtloginHelper): where a helper's results arrive,
 * on the main thread. The forms with psigs are never called by the stand-in.
 */
package oicq.wlogin_sdk.request;

public class WtloginListener {
	public void OnGetStWithPasswd(String id, long appid, int subAppid, long mainSigMap, String t108,
			WUserSigInfo sig, int result) {
	}

	public void OnGetStWithPasswd(String id, long srcAppid, int subSrcAppid, long dstAppid, long[] mainSigMap,
			String t108, WUserSigInfo sig, byte[][] psigs, int result) {
	}

	public void OnGetStWithoutPasswd(String id, long srcAppid, long dstAppid, int subSrcAppid, long mainSigMap,
			WUserSigInfo sig, int result) {
	}

	public void OnGetStWithoutPasswd(String id, long srcAppid, long dstAppid, int subSrcAppid, long mainSigMap,
			long[] subDstAppid, WUserSigInfo sig, byte[][] psigs, int result) {
	}

	public void OnCheckPictureAndGetSt(String id, byte[] t547, WUserSigInfo sig, int result) {
	}

	public void OnCheckPictureAndGetSt(String id, byte[] t547, WUserSigInfo sig, byte[][] psigs, int result) {
	}

	public void OnRefreshPictureData(String id, byte[] picture, int result) {
	}
}
