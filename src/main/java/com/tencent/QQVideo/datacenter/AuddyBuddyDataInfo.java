/*
 * Parses a flattened parameter string once in the constructor and reads add-friend notification
 * fields from it by fixed keys. The nested classes hold the integer codes that the RESULT and TYPE
 * fields are compared against.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.android.qq.jni.QQParameters;

public class AuddyBuddyDataInfo {
	private QQParameters mParams;

	/**
	 * The string is parsed here a single time, and every getter reads from the resulting map
	 * rather than re-parsing.
	 */
	public AuddyBuddyDataInfo(String flaten) {
		mParams = new QQParameters(flaten);
	}

	public int getResult() {
		return mParams.getInt("RESULT");
	}

	public int getType() {
		return mParams.getInt("TYPE");
	}

	public String getQQ() {
		return mParams.get("NUMBER");
	}

	public String getMsg() {
		return mParams.get("MSG");
	}

	public String getRemark() {
		return mParams.get("REMARK");
	}

	public class AddBuddy_NotifyMsgType {
		public final static int None = 0;
		public final static int BeAccepted = 1;
		public final static int BeAdded = 2;
		public final static int BeRefused = 3;
		public final static int OtherRequest = 4;
		public final static int BeAcceptedAndBeRequested = 5;
		public final static int BeAcceptedAndBeAdded = 6;
	}

	/**
	 * ReqAddBuddy_SendOk and AddBuddy_ok share the value 0, so a result of 0 matches both names.
	 */
	public class AddBuddy_Result {
		public final static int ReqAddBuddy_SendOk = 0;
		public final static int AddBuddy_ok = 0;
		public final static int AddBuddy_Fail = 1;
		public final static int Peer_RejectAll = 2;
		public final static int IDENTIFY = 3;
		public final static int AddBuddy_Fail1 = 4;
	}

	public class AddBuddy_ReqMsgType {
		public final static int VT_AcceptAll = 0x0;
		public final static int VT_Identity = 0x1;
		public final static int VT_RefuseAll = 0x2;
		public final static int VT_QA = 0x3;
		public final static int VT_MULTIQA = 0x4;
	}
}
