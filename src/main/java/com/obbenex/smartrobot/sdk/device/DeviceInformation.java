package com.obbenex.smartrobot.sdk.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Android Device에 접속된 입력 장치에 대한 정보. 입력 장치와의 접속 완료 후 모바일 APP에 전달되는 용도로 사용
 */
public class DeviceInformation implements Parcelable {
	// 입력 장치 식별자
	private String identifier;
	// 입력 장치 이름
	private String name;
	// 입력 장치의 Communication Id 값. 접속된 입력 장치와의 통신에 사용
	private int communicationId;
	
	// 디바이스의 A2DP 지원 여부
	private boolean isSupportingA2dp;
	
	/**
	 * Used by CREATOR, which then assigns the fields directly.
	 */
	public DeviceInformation() {
		
	}
	
	public DeviceInformation(String identifier, String name, int communicationId) {
		this.identifier = identifier;
		this.name = name;
		this.communicationId = communicationId;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCommunicationId() {
		return communicationId;
	}
	
	public boolean isSupportingA2dp() {
		return isSupportingA2dp;
	}
	
	public void setSupportingA2dp(boolean isSupportingA2dp) {
		this.isSupportingA2dp = isSupportingA2dp;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the read order in createFromParcel: identifier, name,
		// communicationId, A2DP support.
		out.writeString(identifier);
		out.writeString(name);
		out.writeInt(communicationId);
		out.writeInt(isSupportingA2dp ? 1 : 0);
	}
	
	// Parcel로부터 객체를 복원하기 위해 Android가 사용하는 필드
	public static final Parcelable.Creator<DeviceInformation> CREATOR = new Parcelable.Creator<DeviceInformation>() {
		@Override
		public DeviceInformation createFromParcel(Parcel in) {
			DeviceInformation deviceInformation = new DeviceInformation();
			deviceInformation.identifier = in.readString();
			deviceInformation.name = in.readString();
			deviceInformation.communicationId = in.readInt();
			deviceInformation.isSupportingA2dp = in.readInt() != 0;
			return deviceInformation;
		}
		
		@Override
		public DeviceInformation[] newArray(int size) {
			// Elements start out null, and the caller fills them.
			return new DeviceInformation[size];
		}
	};
}
