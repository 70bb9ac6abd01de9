/*
 * Carries the Peppermint instance, server URL parts, parameter string, visibility flag and
 * callbacks into PeppermintChatbotActivity without serialising them. The constructor stores each
 * new instance in the static obj, writeToParcel writes nothing, and CREATOR returns obj, so the
 * receiver gets live references within the same process. Building a second instance before the
 * activity reads its extra replaces what it will receive.
 */
package com.daldavel.peppermint;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class used to build parcelable data for starting PeppermintChatbotActivity
 */
public class PeppermintParcelableData implements Parcelable {
	// Instance data
	public Peppermint peppermint;
	public String serverBaseURL;
	public String subPath;
	public String param;
	public boolean isViewInvisible;
	public PeppermintCallback peppermintCallback;
	public PeppermintDialogCallback peppermintDialogCallback;
	
	// Creator: hands back the last constructed instance instead of reading the parcel
	public static final Parcelable.Creator<PeppermintParcelableData> CREATOR
			= new Parcelable.Creator<PeppermintParcelableData>() {
		@Override
		public PeppermintParcelableData createFromParcel(Parcel source) {
			return obj;
		}

		@Override
		public PeppermintParcelableData[] newArray(int size) {
			return new PeppermintParcelableData[0];
		}
	};
	public static PeppermintParcelableData obj;


	public PeppermintParcelableData(Peppermint peppermint, String serverBaseURL,
                                    String subPath, String param,
                                    boolean isViewInvisible, PeppermintCallback peppermintCallback,
                                    PeppermintDialogCallback peppermintDialogCallback) {
		this.peppermint = peppermint;
		this.serverBaseURL = serverBaseURL;
		this.subPath = subPath;
		this.param = param;
		this.isViewInvisible = isViewInvisible;
		this.peppermintCallback = peppermintCallback;
		this.peppermintDialogCallback = peppermintDialogCallback;
		obj = this;
	}
	
	@Override
	public int describeContents() {
		// Reports no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int size) {
		
	}
}
