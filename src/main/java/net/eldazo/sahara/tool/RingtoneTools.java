package net.eldazo.sahara.tool;

import net.eldazo.sahara.Sahara;

/**
 * Ringtones 
 */
public class RingtoneTools {
	/**
	 * 是否开通彩铃业务
	 * @param phoneNo
	 * @param tag 设置状态标示
	 */
	public void isOpenRingtone(String phoneNo, String tag) {
		// Every method here only forwards its arguments unchanged to Sahara's request API; nothing
		// is checked or returned.
		Sahara.getInstance().requestAPI().isOpenRingtone(phoneNo, tag);
	}
	
	
	/**
	 * 获取彩铃信息
	 * @param contentId 需要查询的彩铃的id
	 * @param tag 设置状态标示
	 */
	public void getRingtoneInfo(String contentId, String phoneNo, String tag) {
		Sahara.getInstance().requestAPI().toneInfo(contentId, phoneNo, tag);
	}
	
	
	/**
	 * 购买彩铃
	 * @param contentId 需要购买的彩铃的id
	 * @param phoneNo
	 * @param validateCode 咪咕验证码
	 * @param tag 设置状态标示
	 */
	public void buyRingtone(String contentId, String phoneNo, String validateCode, String tag) {
		// validateCode comes from getMiGuValidateCode; tag is handed on as given.
		Sahara.getInstance().requestAPI().buyRingtone(contentId, phoneNo, validateCode, tag);
	}
	
	
	/**
	 * 获取咪咕验证码
	 * @param phoneNo
	 * @param tag 设置状态标示
	 */
	public void getMiGuValidateCode(String phoneNo, String tag) {
		Sahara.getInstance().requestAPI().getMiGuValidateCode(phoneNo, tag);
	}
	
	
	
}
