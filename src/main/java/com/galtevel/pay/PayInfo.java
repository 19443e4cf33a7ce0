/*
 * Holds one payment's order, product, receipt and identity data; only checkManualProcess can
 * change after construction. The main constructor takes the purchase details and fills gameId,
 * marketId, platformId, userKey, loginId, worldCode, serverCode and charKey from CoreConstants at
 * that moment. It is Parcelable so it can cross Android component boundaries, and toJsonString
 * gives the Gson form that the storage and HTTP code store and send.
 */
package com.galtevel.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtevel.core.common.CoreConstants;
import com.google.gson.Gson;

public class PayInfo implements Parcelable {
	public final String trackingCode;
	public final int gameId;
	public final int marketId;
	public final int platformId;
	public final String appCode;
	public final int payMarketId;
	public final int isTestPay;
	public final String orderId;
	public final String productId;
	public final String userKey;
	public final String loginId;
	public final String receipt;
	public final int worldCode;
	public final int serverCode;
	public final String charKey;
	public final int productType;
	/**
	 * The only mutable field. UnfinshedPayInfoStorage sets it to 1 before saving.
	 */
	private int checkManualProcess;
	public final String optionResult;
	
	public PayInfo(String appCode, String productId,
			int isTestPay, String optionResult, int payMarketId, String receipt, String trackingCode, String orderId, int productType, int checkManualProcess) {
		this.trackingCode = trackingCode;
		this.gameId = CoreConstants.GAME_ID;
		this.marketId = CoreConstants.MARKET_ID;
		this.platformId = CoreConstants.PLATFORM_ID;
		this.appCode = appCode;
		this.payMarketId = payMarketId;
		this.isTestPay = isTestPay;
		this.orderId = orderId;
		this.productId = productId;
		this.userKey = CoreConstants.USER_KEY;
		this.loginId = CoreConstants.USER_ID;
		this.receipt = receipt;
		this.worldCode = CoreConstants.WorldCode;
		this.serverCode = CoreConstants.ServerCode;
		this.charKey = CoreConstants.CharKey;
		this.productType = productType;
		this.checkManualProcess = checkManualProcess;
		this.optionResult = optionResult;
	}
	
	public void setCheckManualProcess(int checkManualProcess) {
		this.checkManualProcess = checkManualProcess;
	}
	
	public int getCheckManualProcess() {
		return this.checkManualProcess;
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
	 * needs the same change in both places, or values shift into the wrong fields.
	 */
	public PayInfo(Parcel source) {
		trackingCode = source.readString();
		gameId = source.readInt();
		marketId = source.readInt();
		platformId = source.readInt();
		appCode = source.readString();
		payMarketId = source.readInt();
		isTestPay = source.readInt();
		orderId = source.readString();
		productId = source.readString();
		userKey = source.readString();
		loginId = source.readString();
		receipt = source.readString();
		worldCode = source.readInt();
		serverCode = source.readInt();
		charKey = source.readString();
		productType = source.readInt();
		checkManualProcess = source.readInt();
		optionResult = source.readString();
	}
	

	/**
	 * JSON keys are the field names. UnfinshedPayInfoStorage.remove looks entries up by "orderId",
	 * so renaming that field breaks removal of stored entries.
	 */
	public String toJsonString(){
		return new Gson().toJson(this);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trackingCode);
		dest.writeInt(gameId);
		dest.writeInt(marketId);
		dest.writeInt(platformId);
		dest.writeString(appCode);
		dest.writeInt(payMarketId);
		dest.writeInt(isTestPay);
		dest.writeString(orderId);
		dest.writeString(productId);
		dest.writeString(userKey);
		dest.writeString(loginId);
		dest.writeString(receipt);
		dest.writeInt(worldCode);
		dest.writeInt(serverCode);
		dest.writeString(charKey);
		dest.writeInt(productType);
		dest.writeInt(checkManualProcess);
		dest.writeString(optionResult);
	}

	/**
	 * Returns only orderId, which may be null.
	 */
	public String toString() {
		return this.orderId;
	}
	/**
	 * Parcelable needs this static CREATOR to rebuild instances through the Parcel constructor and
	 * to size arrays.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public PayInfo createFromParcel(Parcel source) {
			return new PayInfo(source);
		}

		@Override
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}

	};
}
