/*
 * Holds one login account's settings as string key/value pairs in a QQParameters, keyed by the
 * names of the KEY enum, with typed getters that supply defaults when a key is absent. The account
 * turns into a single flattened string both for storage via flaten() and for Android Parcels.
 * Password hashes are kept under several keys (PASSWDMD5, REAL_WD, FVMD5), in the in-memory myMd5
 * and in the shared QQUserInfo.myMd5, and setRememberPassword chooses between these sources.
 * Accounts sort by login time, most recent first.
 */
package com.tencent.QQVideo.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.android.qq.jni.QQParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QQAccount implements Parcelable, Comparable<QQAccount> {
	private QQParameters mParameters = new QQParameters();

	/**
	 * The face-verify error flag is removed from this object itself, while the plain password is
	 * removed only from a copy; it stays in memory but never appears in the returned string.
	 */
	public String flaten() {
		mParameters.remove(KEY.FVERR.toString());
		QQParameters p = new QQParameters(mParameters.flatten());
		p.remove(KEY.PASSWD.toString());
		return p.flatten();
	}

	public void unflaten(String flattened) {
		mParameters.unflatten(flattened);
	}

	public QQAccount() {

	}

	/**
	 * Copies through a flatten/unflatten round trip, so a null argument gives an empty account.
	 */
	public QQAccount(QQAccount qqAccount) {
		if (qqAccount != null) {
			mParameters.unflatten(qqAccount.mParameters.flatten());
		}
	}

	public QQAccount(String qq) {
		mParameters.set(KEY.ACCOUNT.toString(), qq);
	}

	/**
	 * The fixed-width, zero-padded format makes string order match time order, which compareTo
	 * relies on.
	 */
	public void updateLoginTime() {
		// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String datetime = formatter.format(curDate);
		setLoginTime(datetime);
	}

	/**
	 * Returns true only on the first call for an account whose login count is at most 1. That
	 * first call also stores SHOWTIPS, so later calls return false.
	 */
	public boolean needShowTips() {
		String ret = mParameters.get(KEY.SHOWTIPS.toString());
		boolean flag = false;
		if (ret != null) {
			flag = false;
		} else {
			mParameters.set(KEY.SHOWTIPS.toString(), "shown");
			flag = (getLoginCount() <= 1 ? true : false);
		}
		return flag;
	}

	public int getLoginCount() {
		String ret = mParameters.get(KEY.LOGINCOUNT.toString());
		// A missing count reads as 1; a non-numeric value would make parseInt throw
		// NumberFormatException.
		return (ret != null ? Integer.parseInt(ret) : 1);
	}

	public void setFVResult(boolean reg, String version) {
		if (reg) {
			mParameters.set(KEY.FVREG.toString(), Boolean.TRUE.toString());
		} else {
			mParameters.set(KEY.FVREG.toString(), Boolean.FALSE.toString());
		}
		mParameters.set(KEY.FVVER.toString(), version);
	}

	public Boolean isFVRegistered() {
		String ret = mParameters.get(KEY.FVREG.toString());
		return (ret != null ? Boolean.parseBoolean(ret) : false);
	}

	public String getFVVersion() {
		String ret = mParameters.get(KEY.FVVER.toString());
		return (ret != null ? ret : "0.0");
	}

	public Boolean hasFaceVerify() {
		// When the config switch is off, the stored SETFV value is ignored.
		if (QQConfig.ENABLE_FACEVERIFY_VERSION == false)
			return false;
		String ret = mParameters.get(KEY.SETFV.toString());
		return (ret != null ? Boolean.valueOf(ret) : false);
	}

	public boolean getFaceVerifyErr() {
		String ret = mParameters.get(KEY.FVERR.toString());
		return (ret != null ? Boolean.valueOf(ret) : false);
	}

	public void setFaceVerifyErr(Boolean f) {
		mParameters.set(KEY.FVERR.toString(), f.toString());
	}

	/**
	 * In memory only: it is not part of mParameters, so it is neither flattened nor parceled.
	 */
	private String myMd5 = null;

	public void setFaceVerifyPsdMP5(String psdMd5) {
		if (psdMd5 == null) {
			mParameters.remove(KEY.FVMD5.toString());
		} else {
			mParameters.set(KEY.FVMD5.toString(), new String(psdMd5));
			// The same hash is also stored under REAL_WD, where getPasswordMD5 and
			// setRememberPassword can fall back to it.
			mParameters.set(KEY.REAL_WD.toString(), new String(psdMd5));
			if (psdMd5 != null) {
				myMd5 = new String(psdMd5);
				// The shared value is filled only if it is still empty, so an existing one is
				// never overwritten here.
				if (QQUserInfo.myMd5 == null)
					QQUserInfo.myMd5 = new String(psdMd5);
			}
		}
	}

	public String getFaceVerifyPsdMP5() {
		return mParameters.get(KEY.FVMD5.toString());
	}

	public void setFaceVerifyFlag(Boolean b) {
		mParameters.set(KEY.SETFV.toString(), b.toString());
	}

	public Boolean getHideloginFlag() {
		String ret = mParameters.get(KEY.HIDELOGIN.toString());
		return (ret != null ? Boolean.valueOf(ret) : false);
	}

	public void setHideloginFlag(Boolean b) {
		mParameters.set(KEY.HIDELOGIN.toString(), b.toString());
	}

	/**
	 * When the key is absent, true is returned and also stored, so later flattening includes it;
	 * getSnapPeerFlag does the same.
	 */
	public Boolean getFullscreenFlag() {
		String ret = mParameters.get(KEY.FULLSCREENCHAT.toString());
		Boolean b;
		if (ret != null) {
			b = Boolean.valueOf(ret);
		} else {
			b = true;
			mParameters
					.set(KEY.FULLSCREENCHAT.toString(), Boolean.TRUE.toString());
		}
		return b;
	}

	public void setFullscreenFlag(Boolean b) {
		mParameters.set(KEY.FULLSCREENCHAT.toString(), b.toString());
	}

	public Boolean getSnapPeerFlag() {
		String ret = mParameters.get(KEY.SETSNAP.toString());
		Boolean b;
		if (ret != null) {
			b = Boolean.valueOf(ret);
		} else {
			b = true;
			mParameters.set(KEY.SETSNAP.toString(), Boolean.TRUE.toString());
		}
		return b;
	}

	public void setSnapPeerFlag(Boolean b) {
		mParameters.set(KEY.SETSNAP.toString(), b.toString());
	}

	public String getAccount() {
		String ret = mParameters.get(KEY.ACCOUNT.toString());
		return (ret != null ? ret : "0");
	}

	public void setAccount(String account) {
		if (account == null) {
			mParameters.set(KEY.ACCOUNT.toString(), "0");
		} else {
			mParameters.set(KEY.ACCOUNT.toString(), account);
		}
	}

	public String getName() {
		String ret = mParameters.get(KEY.NAME.toString());
		// Falls back to the account number when no name has been set.
		return (ret != null ? ret : getAccount());
	}

	public void setName(String name) {
		if (name == null) {
			mParameters.set(KEY.NAME.toString(), "0");
		} else {
			mParameters.set(KEY.NAME.toString(), name);
		}
	}

	public String getHeadUrl() {
		String ret = mParameters.get(KEY.HEADURL.toString());
		return (ret != null ? ret : "0");
	}

	public void setHeadUrl(String headUrl) {
		if (headUrl == null) {
			mParameters.set(KEY.HEADURL.toString(), "0");
		} else {
			mParameters.set(KEY.HEADURL.toString(), headUrl);
		}
	}

	/**
	 * Missing keys read as "0"; the setter below removes a key when given null instead of storing
	 * "0".
	 */
	private String getStringKey(String key) {
		String ret = mParameters.get(key);
		return (ret != null ? ret : "0");
	}

	private void setStringKey(String key, String value) {
		if (value == null) {
			mParameters.remove(key);
		} else {
			mParameters.set(key, new String(value));
		}
	}

	// 注意不要直接调用set接口，而要调用setxxxx接口
	public String getPassword() {
		return getStringKey(KEY.PASSWD.toString());
	}

	public void setPassword(String password) {
		setStringKey(KEY.PASSWD.toString(), password);
	}

	public String getPasswordMD5() {
		// May return null when neither PASSWDMD5 nor REAL_WD is set.
		String md5 = mParameters.get(KEY.PASSWDMD5.toString());
		if (md5 == null) {
			md5 = mParameters.get(KEY.REAL_WD.toString());
		}
		return md5;
	}

	public void setPasswordMD5(String passwordMD5) {
		setStringKey(KEY.PASSWDMD5.toString(), passwordMD5);
		if (passwordMD5 != null) {
			// REAL_WD keeps the hash even after PASSWDMD5 is later removed by passing null.
			mParameters.set(KEY.REAL_WD.toString(), new String(passwordMD5));
			myMd5 = new String(passwordMD5);
		}
	}

	public int getPasswordLength() {
		String ret = mParameters.get(KEY.PASSWD.toString());
		return (ret != null ? ret.length() : 0);
	}

	public void setPasswordLength(int passwordLength) {
	}

	public Boolean getBooleanKey(String key) {
		String ret = mParameters.get(key);
		return (ret != null ? Boolean.valueOf(ret) : false);
	}

	public void setBooleanKey(String key, Boolean b) {
		mParameters.set(key, b.toString());
	}

	public Boolean getRememberPassword() {
		return getBooleanKey(KEY.REMEMBERPASSWD.toString());
	}

	/**
	 * Looks for a hash in order: myMd5, then QQUserInfo.myMd5, then REAL_WD, and copies the first
	 * one found into PASSWDMD5.
	 */
	public void setRememberPassword(Boolean rememberPassword) {
		setBooleanKey(KEY.REMEMBERPASSWD.toString(), rememberPassword);
		if (rememberPassword) {
			if (myMd5 == null) {
				if (QQUserInfo.myMd5 != null) {
					setStringKey(KEY.PASSWDMD5.toString(), QQUserInfo.myMd5);
				} else {
					// 把保存在KEY.REAL_WD上的MD5保存到KEY.PASSWDMD5
					String md5 = mParameters.get(KEY.REAL_WD.toString());
					if (md5 != null) {
						setStringKey(KEY.PASSWDMD5.toString(), md5);
						myMd5 = new String(md5);
						QQUserInfo.myMd5 = new String(md5);
					} else {
						// With no hash anywhere, the flag is set back to false instead of being
						// left on without one.
						setBooleanKey(KEY.REMEMBERPASSWD.toString(), false);
					}
				}
			} else {
				setStringKey(KEY.PASSWDMD5.toString(), myMd5);
			}
		}
	}

	public Boolean getAutoLogin() {

		// True only if the global auto-login flag is on, the recorded auto-login account equals
		// this account, and remember-password is set; the stored AUTOLOGIN key is not read here.
		Boolean autoLogin = QQSettingInfo.getInstance().getAutoLoginFlag();
		if (autoLogin) {
			autoLogin = QQSettingInfo.getInstance().getAutoLoginQQ()
					.equals(getAccount()) ? getRememberPassword() : false;
		}
		return autoLogin;
	}

	public void setAutoLogin(Boolean autoLogin) {
		setBooleanKey(KEY.AUTOLOGIN.toString(), autoLogin);
		// Enabling auto-login also enables remember-password, which can turn itself back off if no
		// hash is available.
		QQSettingInfo.getInstance().setAutoLoginFlag(autoLogin, getAccount());
		if (autoLogin) {
			setRememberPassword(true);
		}
	}

	public String getLoginTime() {
		return getStringKey(KEY.LOGINTIME.toString());
	}

	/**
	 * Every call, even with null, adds one to LOGINCOUNT: an absent count becomes 1 and "3"
	 * becomes "4".
	 */
	public void setLoginTime(String loginTime) {
		setStringKey(KEY.LOGINTIME.toString(), loginTime);

		String ret = mParameters.get(KEY.LOGINCOUNT.toString());
		if (ret != null) {
			int i = Integer.parseInt(ret);
			i++;
			mParameters.set(KEY.LOGINCOUNT.toString(), i);
		} else {
			mParameters.set(KEY.LOGINCOUNT.toString(), 1);
		}
	}

	public int getVideoCount() {
		String ret = mParameters.get(KEY.VIDEOCOUNT.toString());
		return ret != null ? Integer.parseInt(ret) : 1;
	}

	/**
	 * Because getVideoCount returns 1 while the key is absent, the first call here stores 1 and
	 * the reported count stays 1.
	 */
	public void setVideoCount() {
		String ret = mParameters.get(KEY.VIDEOCOUNT.toString());
		if (ret != null) {
			int i = Integer.parseInt(ret);
			i++;
			mParameters.set(KEY.VIDEOCOUNT.toString(), i);
		} else {
			mParameters.set(KEY.VIDEOCOUNT.toString(), 1);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The substitute account is written into this object itself, not just into the parcel.
		if (getAccount().equals("0")) {
			mParameters.set(KEY.ACCOUNT.toString(), "0001");
		}
		parcel.writeString(mParameters.flatten());
	}

	public static final Parcelable.Creator<QQAccount> CREATOR = new Parcelable.Creator<QQAccount>() {

		@Override
		public QQAccount createFromParcel(Parcel source) {
			String flaten = source.readString();
			QQAccount qqAccount = new QQAccount();
			// Restores every key, including the plain password, which flaten() leaves out.
			qqAccount.mParameters.unflatten(flaten);
			return qqAccount;
		}

		@Override
		public QQAccount[] newArray(int size) {
			return new QQAccount[size];
		}
	};

	// 逆序
	@Override
	public int compareTo(QQAccount another) {
		if (another == this)
			return 0;
		// Negated so that later times come first; an account with no login time reads as "0",
		// which is lower than any date string, so it sorts last.
		return -(getLoginTime().compareTo(another.getLoginTime()));
	}

	/**
	 * toString() of each constant is the literal map key, so renaming a constant changes the key
	 * used in stored and parceled strings.
	 */
	public enum KEY {
		ACCOUNT, NAME, HEADURL, REMEMBERPASSWD, PASSWDMD5, PASSWD, SETFV, FVMD5, LOGINTIME, FVERR, HIDELOGIN, FULLSCREENCHAT, SETSNAP, AUTOLOGIN, LOGINCOUNT, SHOWTIPS, REAL_WD, FVREG, FVVER, VIDEOCOUNT
	}

}
